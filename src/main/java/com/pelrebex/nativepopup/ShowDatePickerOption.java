/*
 * Plain holder of three public date picker settings, with no behavior.
 */
package com.pelrebex.nativepopup;

class ShowDatePickerOption {
    public int firstDayOfWeek;
    public boolean spinnerShown;
    public boolean calendarViewShown;
}
