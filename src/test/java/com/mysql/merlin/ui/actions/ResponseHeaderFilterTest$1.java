/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.mysql.merlin.ui.actions;

class ResponseHeaderFilterTest$1 {
}
