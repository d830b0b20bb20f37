// Stand-in for GalleryFinal ThemeConfig (cn.finalteam.galleryfinal; not served by any registry): the picker
// colours. The stand-in picker has no screen, so they are only kept.
package cn.finalteam.galleryfinal;

public class ThemeConfig {

    final int titleBarBgColor;
    final int titleBarTextColor;
    final int titleBarIconColor;
    final int fabNornalColor;
    final int fabPressedColor;
    final int checkNornalColor;
    final int checkSelectedColor;

    private ThemeConfig(Builder b) {
        titleBarBgColor = b.titleBarBgColor;
        titleBarTextColor = b.titleBarTextColor;
        titleBarIconColor = b.titleBarIconColor;
        fabNornalColor = b.fabNornalColor;
        fabPressedColor = b.fabPressedColor;
        checkNornalColor = b.checkNornalColor;
        checkSelectedColor = b.checkSelectedColor;
    }

    public static class Builder {
        private int titleBarBgColor = 0xFF3F51B5;
        private int titleBarTextColor = 0xFFFFFFFF;
        private int titleBarIconColor = 0xFFFFFFFF;
        private int fabNornalColor = 0xFF3F51B5;
        private int fabPressedColor = 0xFF303F9F;
        private int checkNornalColor = 0xFFD2D2D7;
        private int checkSelectedColor = 0xFF3F51B5;

        public Builder setTitleBarBgColor(int color) {
            titleBarBgColor = color;
            return this;
        }

        public Builder setTitleBarTextColor(int color) {
            titleBarTextColor = color;
            return this;
        }

        public Builder setTitleBarIconColor(int color) {
            titleBarIconColor = color;
            return this;
        }

        public Builder setFabNornalColor(int color) {
            fabNornalColor = color;
            return this;
        }

        public Builder setFabPressedColor(int color) {
            fabPressedColor = color;
            return this;
        }

        public Builder setCheckNornalColor(int color) {
            checkNornalColor = color;
            return this;
        }

        public Builder setCheckSelectedColor(int color) {
            checkSelectedColor = color;
            return this;
        }

        public ThemeConfig build() {
            return new ThemeConfig(this);
        }
    }
}
