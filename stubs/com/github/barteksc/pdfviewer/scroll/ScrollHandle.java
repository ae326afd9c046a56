package com.github.barteksc.pdfviewer.scroll;

/**
 * Stand-in for the PDF viewer's scroll handle (the app passes none).
 */
public interface ScrollHandle {
}
