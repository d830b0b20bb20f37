// Stand-in for the daimajia slider's BaseAnimationInterface (not served by any registry): a custom slide
// animation; the stand-in SliderLayout switches slides without animation.
package com.daimajia.slider.library.Animations;

public interface BaseAnimationInterface {
}
