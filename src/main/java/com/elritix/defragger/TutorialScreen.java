/*
 * Declares an empty class with no fields or methods.
 */
package com.elritix.defragger;

public class TutorialScreen {
}
