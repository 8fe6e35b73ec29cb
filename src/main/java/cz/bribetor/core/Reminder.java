/*
 * Holds one repeating reminder's settings and its next trigger time, and does the date arithmetic
 * for its period. A period is two counts in a unit code: amount of that unit plus secondaryAmount
 * of the next smaller one, so unit 1 means hours plus minutes. getPeriodMillis gives a
 * fixed-length estimate, while getDurationToNext, getPastTime and advanceTo step a Calendar, so
 * real month and year lengths apply; of these, only advanceTo moves nextTime. The describe methods
 * format the period through RepetitionFormatter and may append a used/limit count, and
 * NotificationBuilder reads these texts, the colour code and the sound settings when it builds a
 * notification.
 */
package cz.bribetor.core;

import android.content.Context;
import android.graphics.Color;

import java.util.Calendar;

public class Reminder{

    //Basics
    private long id;
    private String title;
    private boolean enabled=false;
    /**
     * Codes 0 to 5 match the white, yellow, green, blue, purple and red light channels;
     * NotificationBuilder treats -1 as no light.
     */
    private int color;

    //Sound
    private boolean melodyEnabled;
    private String melody;
    private boolean vibrate;

    //Alpha window
    private boolean alphaEnabled;
    private boolean alphaWindow;

    //Repeat
    private int amount;
    private int secondaryAmount;
    /**
     * Unit code 0 to 5 for minutes, hours, days, weeks, months and years; secondaryAmount counts
     * the next smaller unit. Other codes give a zero period and leave all times unchanged.
     */
    private int unit;
    private int repeatCount;
    private int sortOrder;

    //Advanced
    private int action;
    private String content;
    private int persistent;
    /**
     * Any limit above 0 turns on a repetition limit (see hasLimit); limitRemain is what is left,
     * so limit - limitRemain counts the repetitions used.
     */
    private int limit;
    private int limitRemain;

    //Calculated data
    private long nextTime;

    public Reminder(){

    }

    /**
     * Sets every field except sortOrder, which stays 0 until setSortOrder is called.
     */
    public Reminder(long id, boolean enabled, String title, long nextTime, int amount, int unit, boolean melodyEnabled, String melody, boolean alphaEnabled, int color, boolean vibrate, boolean alphaWindow, int persistent, int action, String content, int repeatCount, int secondaryAmount, int limit, int limitRemain){
        this.id = id;
        this.enabled = enabled;
        this.title = title;
        this.nextTime = nextTime;
        this.amount = amount;
        this.unit = unit;
        this.melodyEnabled = melodyEnabled;
        this.melody = melody;
        this.alphaEnabled = alphaEnabled;
        this.color = color;
        this.vibrate = vibrate;
        this.alphaWindow = alphaWindow;
        this.persistent = persistent;
        this.action = action;
        this.content = content;
        this.repeatCount = repeatCount;
        this.secondaryAmount = secondaryAmount;
        this.limit = limit;
        this.limitRemain = limitRemain;
    }

    //Returns the period in milliseconds
    long getPeriodMillis() {
        // The 1000L factor makes the sum long, so large amounts do not overflow int. Example: unit
        // 1, amount 2, secondaryAmount 30 gives 2*3600000 + 30*60000 = 9000000 ms. Unknown units
        // return 0.
        switch (unit) {
            case 0: return amount * 1000L * 60 + secondaryAmount * 1000L;
            case 1: return amount * 1000L * 60 * 60 + secondaryAmount * 1000L * 60;
            case 2: return amount * 1000L * 60 * 60 * 24 + secondaryAmount * 1000L * 60 * 60;
            case 3: return amount * 1000L * 60 * 60 * 24 * 7 + secondaryAmount * 1000L * 60 * 60 * 24;
            case 4: return amount * 1000L * 60 * 60 * 24 * 30 + secondaryAmount * 1000L * 60 * 60 * 24 * 7; //Note: Problem w leap-years and leap-seconds.
            case 5: return amount * 1000L * 60 * 60 * 24 * 365 + secondaryAmount * 1000L * 60 * 60 * 24 * 30; //Note: Problem w leap-years.
        }
        return 0;
    }

    //Returns the length of the repetition period starting at the nextTime-field of the object
    long getDurationToNext() {
        // Unlike getPeriodMillis this adds real calendar fields, so a one-month period from
        // nextTime measures that month's actual length instead of a flat 30 days.
        Calendar nextDateTime = Calendar.getInstance();
        nextDateTime.setTimeInMillis(nextTime);

        switch (unit) {
            case 0:
                nextDateTime.add(Calendar.MINUTE, amount);
                nextDateTime.add(Calendar.SECOND, secondaryAmount);
                break;
            case 1:
                nextDateTime.add(Calendar.HOUR_OF_DAY, amount);
                nextDateTime.add(Calendar.MINUTE, secondaryAmount);
                break;
            case 2:
                nextDateTime.add(Calendar.DAY_OF_YEAR, amount);
                nextDateTime.add(Calendar.HOUR_OF_DAY, secondaryAmount);
                break;
            case 3:
                nextDateTime.add(Calendar.WEEK_OF_YEAR, amount);
                nextDateTime.add(Calendar.DAY_OF_YEAR, secondaryAmount);
                break;
            case 4:
                nextDateTime.add(Calendar.MONTH, amount);
                nextDateTime.add(Calendar.WEEK_OF_YEAR, secondaryAmount);
                break;
            case 5:
                nextDateTime.add(Calendar.YEAR, amount);
                nextDateTime.add(Calendar.MONTH, secondaryAmount);
                break;
        }

        return nextDateTime.getTimeInMillis() - nextTime;
    }

    //Returns the (theoretical) last repetition calculated from the nextTime-field of the object
    long getPastTime(){
        // Subtracts one period from nextTime; month and year steps clamp to shorter months, so
        // going back and then forward does not always land on nextTime again.
        Calendar nextDateTime = Calendar.getInstance();
        nextDateTime.setTimeInMillis(nextTime);

        switch (unit) {
            case 0:
                nextDateTime.add(Calendar.MINUTE, -amount);
                nextDateTime.add(Calendar.SECOND, -secondaryAmount);
                break;
            case 1:
                nextDateTime.add(Calendar.HOUR_OF_DAY, -amount);
                nextDateTime.add(Calendar.MINUTE, -secondaryAmount);
                break;
            case 2:
                nextDateTime.add(Calendar.DAY_OF_YEAR, -amount);
                nextDateTime.add(Calendar.HOUR_OF_DAY, -secondaryAmount);
                break;
            case 3:
                nextDateTime.add(Calendar.WEEK_OF_YEAR, -amount);
                nextDateTime.add(Calendar.DAY_OF_YEAR, -secondaryAmount);
                break;
            case 4:
                nextDateTime.add(Calendar.MONTH, -amount);
                nextDateTime.add(Calendar.WEEK_OF_YEAR, -secondaryAmount);
                break;
            case 5:
                nextDateTime.add(Calendar.YEAR, -amount);
                nextDateTime.add(Calendar.MONTH, -secondaryAmount);
                break;
        }

        return nextDateTime.getTimeInMillis();
    }

    //Moves nextTime to the first repetition at or after toWhen and returns the adjusted number of repetitions
    int advanceTo(long toWhen, int repetitions){

        // Each unit code picks its Calendar field pair; an unknown unit leaves nextTime untouched
        // and returns repetitions as given.
        switch (unit) {
            case 0:
                return advance(Calendar.MINUTE, Calendar.SECOND, repetitions, toWhen);
            case 1:
                return advance(Calendar.HOUR_OF_DAY, Calendar.MINUTE, repetitions, toWhen);
            case 2:
                return advance(Calendar.DAY_OF_YEAR, Calendar.HOUR_OF_DAY, repetitions, toWhen);
            case 3:
                return advance(Calendar.WEEK_OF_YEAR, Calendar.DAY_OF_YEAR, repetitions, toWhen);
            case 4:
                return advance(Calendar.MONTH, Calendar.WEEK_OF_YEAR, repetitions, toWhen);
            case 5:
                return advance(Calendar.YEAR, Calendar.MONTH, repetitions, toWhen);
        }

        return repetitions;
    }

    //Simple iterative testing system
    private int advance(int firstUnit, int secondUnit, int repetitions, long toWhen){
        // First jumps straight to repetitions periods after nextTime, e.g. 3 repetitions of one
        // day plus two hours adds 3 days, then 6 hours.
        Calendar nextT = Calendar.getInstance();
        nextT.setTimeInMillis(nextTime);
        nextT.add(firstUnit, repetitions * amount);
        nextT.add(secondUnit, repetitions * secondaryAmount);

        // With zero or negative repetitions there is no search: nextTime just moves by that many
        // periods (none for 0) and the count is returned as given.
        if(repetitions>0) {
            //If the first test scenario is earlier than the desired time, test later times
            if (nextT.getTimeInMillis() < toWhen) {
                // Steps forward one period at a time, counting each step, until the candidate is
                // at or after toWhen; e.g. starting two periods short adds 2 to repetitions.
                while (nextT.getTimeInMillis() < toWhen) {
                    nextT.add(firstUnit, amount);
                    nextT.add(secondUnit, secondaryAmount);
                    repetitions++;
                }

                nextTime = nextT.getTimeInMillis();
            } else {
                long temps;

                //If the first test scenario is later than the desired time or equal, test sooner times
                do {
                    // temps keeps the last candidate still at or after toWhen. Trace: if 3 periods
                    // reach toWhen but 2 do not, the loop saves the 3-period time, drops
                    // repetitions to 2, steps back and stops.
                    temps = nextT.getTimeInMillis();
                    repetitions--;

                    nextT.add(firstUnit, -amount);
                    nextT.add(secondUnit, -secondaryAmount);
                } while( nextT.getTimeInMillis() >= toWhen);

                //Now we have to set the time and repetition amount one step later than it was before breaking the loop
                repetitions++;
                // The loop decrements once more than it steps back past toWhen, so the line above
                // restores the count and temps is the earliest time at or after toWhen.
                nextTime = temps;
            }
        } else {
            // Applies the plain shift without searching toward toWhen.
            nextTime = nextT.getTimeInMillis();
        }

        return repetitions;
    }

    //Converts repetition to human-readable string
    String describe(Context context){
        // Always asks for friendly tenses; describeFull lets the caller choose.
        return RepetitionFormatter.formatInterval(amount, unit, secondaryAmount, context, true);
    }

    String describeWithCount(Context context){

        String countdown=RepetitionFormatter.formatInterval(amount, unit, secondaryAmount, context, true);

        // The used count comes first, e.g. limit 10 and limitRemain 3 give ", 7/10".
        countdown=countdown.concat(", " + (limit-limitRemain) + "/" + limit);

     return countdown;
    }

    String describeFull(Context context, boolean friendlyTenses){
        return RepetitionFormatter.formatInterval(amount, unit, secondaryAmount, context, friendlyTenses);
    }

    /**
     * Same count suffix as describeWithCount, with the tense choice passed on.
     */
    String describeFullWithCount(Context context, boolean friendlyTenses){
        String countdown=RepetitionFormatter.formatInterval(amount, unit, secondaryAmount, context, friendlyTenses);

        countdown=countdown.concat(", " + (limit-limitRemain) + "/" + limit);

        return countdown;
    }

    String getDisplayUrl(){
        String dis = content.toLowerCase();

        if(dis.startsWith("http://") || dis.startsWith("https://")){
            dis = dis.split("//", -1)[1];
        }

        return dis;
    }

    String getCountText(){
        // This shows the count one higher than describeWithCount, capped at limit. For example
        // limit 10 and limitRemain 3 give "8/10", while limitRemain 0 gives "10/10".
        return Math.min(limit-limitRemain+1,limit) + "/" + limit;
    }

    int getAmount() {
        return amount;
    }

    void setAmount(int amount) {
        this.amount = amount;
    }

    int getUnit() {
        return unit;
    }

    void setUnit(int unit) {
        this.unit = unit;
    }

    boolean isMelodyEnabled() {
        return melodyEnabled;
    }

    void setMelodyEnabled(boolean melodyEnabled) {
        this.melodyEnabled = melodyEnabled;
    }

    String getMelody() {
        return melody;
    }

    void setMelody(String melody) {
        this.melody = melody;
    }

    int getColor() {
        return color;
    }

    void setColor(int color) {
        this.color = color;
    }

    int getColorArgb(){
        return colorToArgb(color);
    }

    /**
     * Static so a colour code can be converted without a Reminder; any code outside 0 to 5,
     * including -1, gives the same value as white.
     */
    static int colorToArgb(int color){
        switch (color) {
            case 0: return Color.argb(0,255, 255, 255);
            case 1: return Color.argb(0,255, 255, 0);
            case 2: return Color.argb(0,0, 255, 0);
            case 3: return Color.argb(0,0, 0, 255);
            case 4: return Color.argb(0,255, 0, 255);
            case 5: return Color.argb(0,255, 0, 0);
        }

        return Color.argb(0,255, 255, 255);
    }

    boolean isVibrate() {
        return vibrate;
    }

    void setVibrate(boolean vibrate) {
        this.vibrate = vibrate;
    }

    boolean isAlphaWindow() {
        return alphaWindow;
    }

    void setAlphaWindow(boolean popup) {
        this.alphaWindow = popup;
    }

    int getPersistent() {
        return persistent;
    }

    void setPersistent(int persistent) {
        this.persistent = persistent;
    }

    int getAction() {
        return action;
    }

    void setAction(int action) {
        this.action = action;
    }

    String getContent() {
        return content;
    }

    void setContent(String content) {
        this.content = content;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    boolean isEnabled() {
        return enabled;
    }

    void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    long getNextTime() {
        return nextTime;
    }

    void setNextTime(long nextTime) {
        this.nextTime = nextTime;
    }

    int getRepeatCount() {
        return repeatCount;
    }

    void setRepeatCount(int repeatCount) {
        this.repeatCount = repeatCount;
    }

    int getSecondaryAmount() {
        return secondaryAmount;
    }

    void setSecondaryAmount(int secondaryAmount) {
        this.secondaryAmount = secondaryAmount;
    }

    int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    int getLimitRemain() {
        return limitRemain;
    }

    void setLimitRemain(int limitRemain) {
        this.limitRemain = limitRemain;
    }

    int getSortOrder() {
        return sortOrder;
    }

    void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    /**
     * Only a positive limit counts, so a limit of 0 means unlimited.
     */
    boolean hasLimit() {
        return limit > 0;
    }

    void setAlphaEnabled(boolean alphaEnabled) {
        this.alphaEnabled = alphaEnabled;
    }

    boolean isAlphaEnabled() {
        return alphaEnabled;
    }
}
