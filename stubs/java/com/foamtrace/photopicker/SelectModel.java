/*
 * Stand-in for foamtrace PhotoPicker (not served): single or multiple choice.
 */
package com.foamtrace.photopicker;

public enum SelectModel {
    SINGLE, MULTI
}
