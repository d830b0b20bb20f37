/*
 * Declares an empty public class with no fields or methods.
 */
package view.share;

public class ViewShareWebPage {
}
