/*
 * Holds one event's fields as strings and builds calendar provider values from them. Getters serve
 * display code and return stored text, with time and parking text reshaped on the way out.
 * getCalContentValues parses the stored year, month name, day and 12-hour times into start and end
 * instants on the device's default time zone, and pairs them with title, description and location
 * for an event insert.
 */
package cyvobex.android.phone.LCHApp;

import android.content.ContentValues;
import android.provider.CalendarContract;
import android.text.format.Time;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Event {

    private String _title;
    private String _venue;
    /**
     * Day, month and year stay as text until getCalContentValues parses them; the month is a short
     * English name, not a number.
     */
    private String _day;
    private String _month;
    private String _year;
    private String _timeStart;
    private String _timeEnd;
    private String _location;
    private String _description;
    private String _parking;

    public Event(String title, String venue, String day, String month, String year, String startTime, String endTime, String location, String desc, String parking) {
        this._title = title;
        this._venue = venue;
        this._day = day;
        this._month = month;
        this._year = year;
        this._timeStart = startTime;
        this._timeEnd = endTime;
        this._location = location;
        this._description = desc;
        this._parking = parking;
    }

    public String getTitle(){ return this._title; }

    public String getVenue(){ return this._venue; }

    public String getDay(){ return this._day; }

    public String getMonth(){ return this._month; }

    /**
     * Joins start and end and lower-cases both, so "07:30PM" and "09:00PM" give "07:30pm-09:00pm".
     */
    public String getTime(){ return (this._timeStart + "-" + this._timeEnd).toLowerCase(); }

    public String getLocation(){ return this._location; }

    public String getDescription(){ return this._description; }

    /**
     * A parking value of "none", in any letter case, shows as an empty string.
     */
    public String getParking(){ return this._parking.toLowerCase().equals("none") ? "" : this._parking; }

    public ContentValues getCalContentValues(){
        ContentValues cv = new ContentValues();
        // Events go to the calendar with id 1.
        cv.put(CalendarContract.Events.CALENDAR_ID, 1);
        cv.put(CalendarContract.Events.TITLE, _title);
        cv.put(CalendarContract.Events.DESCRIPTION, _description);
        cv.put(CalendarContract.Events.EVENT_LOCATION, _location);

        // Set start date time
        Calendar startDate = Calendar.getInstance();
        int year = Integer.parseInt(_year);
        // "MMM" parses the short English month name that Events formats. For example, "Mar" is
        // reformatted with "MM" to "03", giving 3.
        DateFormat df = new SimpleDateFormat("MMM", Locale.ENGLISH);
        DateFormat dfMonth = new SimpleDateFormat("MM");
        // If the month name fails to parse, dateMonth keeps the current date, so the event takes
        // the current month.
        Date dateMonth = new Date();
        try {
            dateMonth = df.parse(_month);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        String monthStr = dfMonth.format(dateMonth);
        int monthPlusOne = Integer.parseInt(monthStr);

        // Calendar months are zero-based, so March, 3, becomes 2.
        int month = monthPlusOne - 1;
        int day = Integer.parseInt(_day);
        // Times are 12-hour with the English AM/PM marker. "07:30PM" is reformatted with "HH" and
        // "mm" to 19 and 30.
        df = new SimpleDateFormat("hh:mmaa", Locale.ENGLISH);
        DateFormat dfHours = new SimpleDateFormat("HH");
        DateFormat dfMins = new SimpleDateFormat("mm");
        // A start time that fails to parse leaves the current time of day in place.
        Date startDateTime = new Date();
        try {
            startDateTime = df.parse(_timeStart);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        String hoursStr = dfHours.format(startDateTime);
        String minStr = dfMins.format(startDateTime);
        int hours = Integer.parseInt(hoursStr);
        int mins = Integer.parseInt(minStr);
        // set leaves the seconds and milliseconds that getInstance took from the current moment.
        startDate.set(year, month, day, hours, mins);

        // Set end date time
        Calendar endDate = Calendar.getInstance();
        // The end reuses the same parsers and the same year, month and day, so the end is always
        // placed on the start's date.
        Date endDateTime = new Date();
        try {
            endDateTime = df.parse(_timeEnd);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        hoursStr = dfHours.format(endDateTime);
        minStr = dfMins.format(endDateTime);
        hours = Integer.parseInt(hoursStr);
        mins = Integer.parseInt(minStr);
        endDate.set(year, month, day, hours, mins);

        long startTime = startDate.getTimeInMillis();
        long endTime = endDate.getTimeInMillis();
        cv.put(CalendarContract.Events.DTSTART, startTime);
        cv.put(CalendarContract.Events.DTEND, endTime);
        // Uses the device's default zone, the same one Calendar.getInstance used to build both
        // instants.
        cv.put(CalendarContract.Events.EVENT_TIMEZONE, Time.getCurrentTimezone());
        return cv;
    }
}
