/*
 * Declares an empty public class with no fields or methods.
 */
package ait.game.model;

public class SuggestApp {
}
