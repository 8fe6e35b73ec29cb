/*
 * Models one repeating reminder. It holds a title, notification options (sound, melody, vibration,
 * light colour, action) and a schedule made of nextTime plus a recurrence of recurrenceAmount
 * coarse units and recurrenceSecondary finer units. Static helpers turn recurrence and limit
 * values into localised text. Instance methods measure or step one interval, either by fixed
 * lengths or with Calendar arithmetic. Apart from the setters and constructors,
 * getCalendarRepeatCounter (through doCountNextTime) is the only method that changes state: it
 * moves nextTime to the occurrence around a given time and returns the step count.
 */
package cz.zallavex.bribetor;

import android.content.Context;
import android.graphics.Color;

import java.util.Calendar;

public class RepItem {

    /**
     * Recurrence scales. Each scale also fixes the unit of recurrenceSecondary one step finer:
     * minute pairs with seconds, hour with minutes, day with hours, week with days, month with
     * weeks and year with months.
     */
    static final int RECURRENCE_MINUTE = 0;
    static final int RECURRENCE_HOUR = 1;
    static final int RECURRENCE_DAY = 2;
    static final int RECURRENCE_WEEK = 3;
    static final int RECURRENCE_MONTH = 4;
    static final int RECURRENCE_YEAR = 5;

    /**
     * The notification helper skips the light when colorIndex is COLOR_OFF; the other indices are
     * mapped to an RGB value by getColor.
     */
    static final int COLOR_OFF = -1;
    static final int COLOR_WHITE = 0;
    static final int COLOR_YELLOW = 1;
    static final int COLOR_GREEN = 2;
    static final int COLOR_BLUE = 3;
    static final int COLOR_PURPLE = 4;
    static final int COLOR_RED = 5;

    /**
     * Values of action. For ACTION_APP the notification helper splits actionDetail on "<>" and
     * shows the third part, so at least three parts are needed. For ACTION_WEB, actionDetail is a
     * link that getWebActionLinkForDisplay shortens.
     */
    static final int ACTION_DISMISS = 0;
    static final int ACTION_APP = 1;
    static final int ACTION_WEB = 2;

    private int action;
    private String actionDetail;

    private long id;
    private String title;

    private int colorIndex;

    /**
     * A recurrence is recurrenceAmount units of recurrenceScale plus recurrenceSecondary units of
     * the next finer scale; for example, scale HOUR, amount 1 and secondary 30 repeat every 1 h 30
     * min.
     */
    private int recurrenceAmount;
    private int recurrenceScale;
    private int recurrenceSecondary;

    /**
     * Epoch milliseconds of the next occurrence; it is the base of all the calendar stepping below
     * and the one field doCountNextTime rewrites.
     */
    private long nextTime;
    private boolean enabled = false;
    /**
     * Only its absolute value is shown; the notification helper prefixes "Nx " once it reaches 2.
     */
    private int notificationCounter;

    private String melody;
    private boolean vibrate;
    private boolean insistent;
    private boolean sound;
    private boolean led;
    private int persistent;

    // limit
    private int limit;
    /**
     * limit 0 means unlimited (see isLimited and getLimitLabel); limit - limitRemain is shown as
     * the used count.
     */
    private int limitRemain;

    private int specialPosition;

    /**
     * 0 gives the unlimited label and 1 the "once" label. Any other value, negatives included,
     * gives the number followed by the multi label; for example, 3 gives "3 " plus that label.
     */
    static String getLimitLabel(int limit, Context context){
        return (limit==0)?context.getString(R.string.limit_label_unlimited):((limit==1)?context.getString(R.string.limit_label_once):("" + limit + " " + context.getString(R.string.limit_label_multi)));
    }

    /**
     * Fixed-length approximation of one interval in ms that ignores the calendar, taking a month
     * as 30 days and a year as 365 days. For example, DAY with amount 2 and secondary 3 gives
     * 3*3,600,000 + 2*86,400,000 = 183,600,000. An unknown scale gives 0.
     */
    long getRepeatTimeEstimate(){
        long result = 0;
        switch (recurrenceScale){
            case RECURRENCE_MINUTE:
                result = (1000L * recurrenceSecondary) + (60000L * recurrenceAmount);
                break;
            case RECURRENCE_HOUR:
                result = (60000L * recurrenceSecondary) + (3600000L * recurrenceAmount);
                break;
            case RECURRENCE_DAY:
                result = (3600000L * recurrenceSecondary) + (86400000L * recurrenceAmount);
                break;
            case RECURRENCE_WEEK:
                result = (86400000L * recurrenceSecondary) + (604800000L * recurrenceAmount);
                break;
            case RECURRENCE_MONTH:
                result = (604800000L * recurrenceSecondary) + (2592000000L * recurrenceAmount);
                break;
            case RECURRENCE_YEAR:
                result = (2592000000L * recurrenceSecondary) + (31536000000L * recurrenceAmount);
                break;
        }
        return result;
    }

    /**
     * Exact length in ms of the interval that starts at nextTime, computed with Calendar so month
     * lengths, leap years and DST count; nextTime is not changed. The coarse unit is added before
     * the fine one, so from 31 January, 1 month plus 1 week lands on the last day of February plus
     * 7 days. An unknown scale gives 0.
     */
    long getCalendarRepeatTime(){
        Calendar myCal = Calendar.getInstance();
        myCal.setTimeInMillis(nextTime);
        // add time according to recurrence scale
        switch (recurrenceScale){
            case RECURRENCE_MINUTE:
                myCal.add(Calendar.MINUTE, recurrenceAmount);
                myCal.add(Calendar.SECOND, recurrenceSecondary);
                break;
            case RECURRENCE_HOUR:
                myCal.add(Calendar.HOUR_OF_DAY, recurrenceAmount);
                myCal.add(Calendar.MINUTE, recurrenceSecondary);
                break;
            case RECURRENCE_DAY:
                myCal.add(Calendar.DAY_OF_YEAR, recurrenceAmount);
                myCal.add(Calendar.HOUR_OF_DAY, recurrenceSecondary);
                break;
            case RECURRENCE_WEEK:
                myCal.add(Calendar.WEEK_OF_YEAR, recurrenceAmount);
                myCal.add(Calendar.DAY_OF_YEAR, recurrenceSecondary);
                break;
            case RECURRENCE_MONTH:
                myCal.add(Calendar.MONTH, recurrenceAmount);
                myCal.add(Calendar.WEEK_OF_YEAR, recurrenceSecondary);
                break;
            case RECURRENCE_YEAR:
                myCal.add(Calendar.YEAR, recurrenceAmount);
                myCal.add(Calendar.MONTH, recurrenceSecondary);
                break;
        }

        return (myCal.getTimeInMillis() - nextTime);
    }

    /**
     * Instant one interval before nextTime, subtracting the coarse unit first and then the fine
     * one. Calendar clamps day-of-month, so stepping forward with getCalendarRepeatTime and then
     * back here need not return to the same instant. An unknown scale returns nextTime unchanged.
     */
    long getPreviousTime(){
        Calendar myCal = Calendar.getInstance();
        myCal.setTimeInMillis(nextTime);

        // subtract time according to recurrence scale
        switch (recurrenceScale){
            case RECURRENCE_MINUTE:
                myCal.add(Calendar.MINUTE, (recurrenceAmount * -1));
                myCal.add(Calendar.SECOND, (recurrenceSecondary * -1));
                break;
            case RECURRENCE_HOUR:
                myCal.add(Calendar.HOUR_OF_DAY, (recurrenceAmount * -1));
                myCal.add(Calendar.MINUTE, (recurrenceSecondary * -1));
                break;
            case RECURRENCE_DAY:
                myCal.add(Calendar.DAY_OF_YEAR, (recurrenceAmount * -1));
                myCal.add(Calendar.HOUR_OF_DAY, (recurrenceSecondary * -1));
                break;
            case RECURRENCE_WEEK:
                myCal.add(Calendar.WEEK_OF_YEAR, (recurrenceAmount * -1));
                myCal.add(Calendar.DAY_OF_YEAR, (recurrenceSecondary * -1));
                break;
            case RECURRENCE_MONTH:
                myCal.add(Calendar.MONTH, (recurrenceAmount * -1));
                myCal.add(Calendar.WEEK_OF_YEAR, (recurrenceSecondary * -1));
                break;
            case RECURRENCE_YEAR:
                myCal.add(Calendar.YEAR, (recurrenceAmount * -1));
                myCal.add(Calendar.MONTH, (recurrenceSecondary * -1));
                break;
        }

        return myCal.getTimeInMillis();
    }

    /**
     * Picks the coarse and fine Calendar fields for recurrenceScale and lets doCountNextTime move
     * nextTime. An unknown scale returns remainder unchanged and leaves nextTime alone.
     */
    int getCalendarRepeatCounter(long time, int remainder){

        switch (recurrenceScale){
            case RECURRENCE_MINUTE:
                remainder = doCountNextTime(Calendar.MINUTE, Calendar.SECOND, remainder, time);
                break;
            case RECURRENCE_HOUR:
                remainder = doCountNextTime(Calendar.HOUR_OF_DAY, Calendar.MINUTE, remainder, time);
                break;
            case RECURRENCE_DAY:
                remainder = doCountNextTime(Calendar.DAY_OF_YEAR, Calendar.HOUR_OF_DAY, remainder, time);
                break;
            case RECURRENCE_WEEK:
                remainder = doCountNextTime(Calendar.WEEK_OF_YEAR, Calendar.DAY_OF_YEAR, remainder, time);
                break;
            case RECURRENCE_MONTH:
                remainder = doCountNextTime(Calendar.MONTH, Calendar.WEEK_OF_YEAR, remainder, time);
                break;
            case RECURRENCE_YEAR:
                remainder = doCountNextTime(Calendar.YEAR, Calendar.MONTH, remainder, time);
                break;
        }

        return remainder;
    }

    /**
     * Moves nextTime onto the grid nextTime + k intervals, at the first step not before time
     * (strictly after it when the search runs backward), and returns that k; counter is the
     * starting guess. nextTime is overwritten, so the returned k is relative to the value before
     * this call, and a second call with the same counter shifts again.
     */
    private int doCountNextTime(int timeType1, int timeType2, int counter, long time){

        Calendar myCal = Calendar.getInstance();
        myCal.setTimeInMillis(nextTime);
        // The first jump adds counter intervals in one add per field. For months this can land on
        // a different day than counter single steps would.
        myCal.add(timeType1, (recurrenceAmount * counter));
        myCal.add(timeType2, (recurrenceSecondary * counter));

        long previousValue;
        // A counter of 0 or below skips the search. nextTime just becomes base plus counter
        // intervals (earlier for a negative counter), and counter comes back unchanged.
        if (counter > 0) {
            // Forward search example: DAY scale, amount 1, nextTime day D 08:00, counter 2, time
            // D+4 12:00. D+2, D+3 and D+4 08:00 are before time and D+5 08:00 is not, so nextTime
            // becomes D+5 08:00 and 5 is returned.
            if (myCal.getTimeInMillis() < time) {
                do {
                    myCal.add(timeType1, recurrenceAmount);
                    myCal.add(timeType2, recurrenceSecondary);
                    counter++;
                } while (myCal.getTimeInMillis() < time);
                nextTime = myCal.getTimeInMillis();
            } else {
                // Backward search: previousValue keeps the last instant still after time. With the
                // same item, counter 5 and time D+2 12:00, it steps D+5, D+4, D+3, then reaches
                // D+2 08:00, which is not after time, and stops with counter 2.
                do {

                    previousValue = myCal.getTimeInMillis();
                    counter--;
                    myCal.add(timeType1, (recurrenceAmount * -1));
                    myCal.add(timeType2, (recurrenceSecondary * -1));

                } while (myCal.getTimeInMillis() > time);

                // Undoes the last decrement, which belonged to the step at or before time, so
                // counter matches previousValue (3 and D+3 08:00 in the example).
                counter++;
                nextTime = previousValue;

            }
        }else{
            nextTime = myCal.getTimeInMillis();
        }

        return counter;
    }

    /**
     * ra is the amount, rs the scale constant and rt the amount in the next finer unit. rt 0 drops
     * the finer part; otherwise simple picks the short-label form, and !simple joins two
     * pluralised parts with the localised "and". The wording comes from string resources, and an
     * unknown scale gives an empty string.
     */
    static String getFormattedRecurrence(int ra, int rs, int rt, Context context, boolean simple){
        String recur = "";

        if (rt == 0){
            // simple text
            switch (rs){
                case RECURRENCE_MINUTE:
                    recur = String.format("%1$d %2$s", ra, context.getResources().getQuantityString(R.plurals.minute_plural, ra));
                    break;
                case RECURRENCE_HOUR:
                    recur = String.format("%1$d %2$s", ra, context.getResources().getQuantityString(R.plurals.hour_plural, ra));
                    break;
                case RECURRENCE_DAY:
                    recur = String.format("%1$d %2$s", ra, context.getResources().getQuantityString(R.plurals.day_plural, ra));
                    break;
                case RECURRENCE_WEEK:
                    recur = String.format("%1$d %2$s", ra, context.getResources().getQuantityString(R.plurals.week_plural, ra));
                    break;
                case RECURRENCE_MONTH:
                    recur = String.format("%1$d %2$s", ra, context.getResources().getQuantityString(R.plurals.month_plural, ra));
                    break;
                case RECURRENCE_YEAR:
                    recur = String.format("%1$d %2$s", ra, context.getResources().getQuantityString(R.plurals.year_plural, ra));
                    break;
            }
        }else
        if (simple){
            // Compact form: each number is followed directly by its short label, with one space
            // between the parts; for example, HOUR, 1, 30 gives "1" + short hour + " 30" + short
            // minute.
            switch (rs){
                case RECURRENCE_MINUTE:
                    recur = String.format("%1$d%2$s %3$d%4$s", ra, context.getString(R.string.short_minute), rt, context.getString(R.string.short_second));
                    break;
                case RECURRENCE_HOUR:
                    recur = String.format("%1$d%2$s %3$d%4$s", ra, context.getString(R.string.short_hour), rt, context.getString(R.string.short_minute));
                    break;
                case RECURRENCE_DAY:
                    recur = String.format("%1$d%2$s %3$d%4$s", ra, context.getString(R.string.short_day), rt, context.getString(R.string.short_hour));
                    break;
                case RECURRENCE_WEEK:
                    recur = String.format("%1$d%2$s %3$d%4$s", ra, context.getString(R.string.short_week), rt, context.getString(R.string.short_day));
                    break;
                case RECURRENCE_MONTH:
                    recur = String.format("%1$d%2$s %3$d%4$s", ra, context.getString(R.string.short_month), rt, context.getString(R.string.short_week));
                    break;
                case RECURRENCE_YEAR:
                    recur = String.format("%1$d%2$s %3$d%4$s", ra, context.getString(R.string.short_year), rt, context.getString(R.string.short_month));
                    break;
            }
        }else{
            // Each unit's plural form is chosen from its own number: ra for the first part, rt for
            // the second.
            switch (rs){
                case RECURRENCE_MINUTE:
                    recur = String.format("%1$d %2$s " + context.getString(R.string.and_conjunction) + " %3$d %4$s", ra, context.getResources().getQuantityString(R.plurals.minute_plural, ra), rt, context.getResources().getQuantityString(R.plurals.second_plural, rt));
                    break;
                case RECURRENCE_HOUR:
                    recur = String.format("%1$d %2$s " + context.getString(R.string.and_conjunction) + " %3$d %4$s", ra, context.getResources().getQuantityString(R.plurals.hour_plural, ra), rt, context.getResources().getQuantityString(R.plurals.minute_plural, rt));
                    break;
                case RECURRENCE_DAY:
                    recur = String.format("%1$d %2$s " + context.getString(R.string.and_conjunction) + " %3$d %4$s", ra, context.getResources().getQuantityString(R.plurals.day_plural, ra), rt, context.getResources().getQuantityString(R.plurals.hour_plural, rt));
                    break;
                case RECURRENCE_WEEK:
                    recur = String.format("%1$d %2$s " + context.getString(R.string.and_conjunction) + " %3$d %4$s", ra, context.getResources().getQuantityString(R.plurals.week_plural, ra), rt, context.getResources().getQuantityString(R.plurals.day_plural, rt));
                    break;
                case RECURRENCE_MONTH:
                    recur = String.format("%1$d %2$s " + context.getString(R.string.and_conjunction) + " %3$d %4$s", ra, context.getResources().getQuantityString(R.plurals.month_plural, ra), rt, context.getResources().getQuantityString(R.plurals.week_plural, rt));
                    break;
                case RECURRENCE_YEAR:
                    recur = String.format("%1$d %2$s " + context.getString(R.string.and_conjunction) + " %3$d %4$s", ra, context.getResources().getQuantityString(R.plurals.year_plural, ra), rt, context.getResources().getQuantityString(R.plurals.month_plural, rt));
                    break;
            }
        }

        return recur;
    }

    /**
     * The instance shortcuts use the item's own fields, and the forms without a simple flag always
     * ask for the compact layout.
     */
    String getFormattedRecurrence(Context context){
        return getFormattedRecurrence(recurrenceAmount, recurrenceScale, recurrenceSecondary, context, true);
    }

    /**
     * Appends the used count and the limit; for example, limit 5 with limitRemain 3 gives ", 2/5".
     * The notification helper calls this only when limit is not 0.
     */
    String getFormattedRecurrenceWithLimit(Context context){
        String recur = getFormattedRecurrence(recurrenceAmount, recurrenceScale, recurrenceSecondary, context, true);
        return recur.concat(", " + (limit - limitRemain) + "/" + limit);
    }

    String getFormattedRecurrence(Context context, boolean simple){
        return getFormattedRecurrence(recurrenceAmount, recurrenceScale, recurrenceSecondary, context, simple);
    }

    String getFormattedRecurrenceWithLimit(Context context, boolean simple){
        String recur = getFormattedRecurrence(recurrenceAmount, recurrenceScale, recurrenceSecondary, context, simple);
        return recur.concat(", " + (limit - limitRemain) + "/" + limit);
    }

    String getWebActionLinkForDisplay() {
        String result = actionDetail.toLowerCase();
        if (result.startsWith("http://") || result.startsWith("https://")) result = result.split("//", -1)[1];
        return result;
    }

    /**
     * Ordinal of the current occurrence, capped at limit. Limit 5 with limitRemain 5 gives "1/5",
     * with limitRemain 2 gives "4/5", and with limitRemain 0 gives min(6, 5), so "5/5".
     */
    String getLimitString(){
        return ((Math.min((limit - limitRemain + 1), limit)) + "/" + limit);
    }

    /**
     * All fields keep their defaults: id 0, enabled false, scale RECURRENCE_MINUTE and limit 0,
     * which means unlimited.
     */
    public RepItem(){}

    /**
     * The color parameter is stored as colorIndex, one of the COLOR_ constants, not an RGB value.
     */
    public RepItem(long id, boolean enabled, String title,
                   long nextTime, int recurrence_amount, int recurrence_scale,
                   boolean sound, String melody, boolean led, int color,
                   boolean vibrate, boolean insistent, int persistent, int action,
                   String actionDetail, int notificationCounter, int recurrenceSecondary,
                   int limit, int limitRemain){
        this.id = id;
        this.enabled = enabled;
        this.title = title;
        this.nextTime = nextTime;
        this.recurrenceAmount = recurrence_amount;
        this.recurrenceScale = recurrence_scale;
        this.sound = sound;
        this.melody = melody;
        this.led = led;
        this.colorIndex = color;
        this.vibrate = vibrate;
        this.insistent = insistent;
        this.persistent = persistent;
        this.action = action;
        this.actionDetail = actionDetail;
        this.notificationCounter = notificationCounter;
        this.recurrenceSecondary = recurrenceSecondary;
        this.limit = limit;
        this.limitRemain = limitRemain;
    }

    /**
     * Only the title is set; every other field keeps the defaults of the no-argument constructor.
     */
    public RepItem(String title){
        this.title = title;
    }

    int getRecurrenceAmount() {
        return recurrenceAmount;
    }

    void setRecurrenceAmount(int recurrenceAmount) {
        this.recurrenceAmount = recurrenceAmount;
    }

    int getRecurrenceScale() {
        return recurrenceScale;
    }

    void setRecurrenceScale(int recurrenceScale) {
        this.recurrenceScale = recurrenceScale;
    }

    boolean isSound() {
        return sound;
    }

    void setSound(boolean sound) {
        this.sound = sound;
    }

    String getMelody() {
        return melody;
    }

    void setMelody(String melody) {
        this.melody = melody;
    }

    int getColorIndex() {
        return colorIndex;
    }

    void setColorIndex(int colorIndex) {
        this.colorIndex = colorIndex;
    }

    /**
     * Maps colorIndex to an RGB int for the notification light. COLOR_OFF and any unknown index
     * fall back to white, and every value is built with alpha 0.
     */
    public int getColor(){
        int result;
        switch (colorIndex){
            case COLOR_WHITE:
                result = Color.argb(0, 255, 255, 255);
                break;
            case COLOR_YELLOW:
                result = Color.argb(0, 255, 255, 00);
                break;
            case COLOR_GREEN:
                result = Color.argb(0, 0, 255, 0);
                break;
            case COLOR_BLUE:
                result = Color.argb(0, 00, 0, 255);
                break;
            case COLOR_PURPLE:
                result = Color.argb(0, 255, 0, 255);
                break;
            case COLOR_RED:
                result = Color.argb(0, 255, 0, 0);
                break;
            default:
                result = Color.argb(0, 255, 255, 255);
        }

        return result;
    }

    boolean isVibrate() {
        return vibrate;
    }

    void setVibrate(boolean vibrate) {
        this.vibrate = vibrate;
    }

    boolean isInsistent() {
        return insistent;
    }

    void setInsistent(boolean insistent) {
        this.insistent = insistent;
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

    String getActionDetail() {
        return actionDetail;
    }

    void setActionDetail(String actionDetail) {
        this.actionDetail = actionDetail;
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

    int getNotificationCounter() {
        return notificationCounter;
    }

    void setNotificationCounter(int notificationCounter) {
        this.notificationCounter = notificationCounter;
    }

    int getRecurrenceSecondary() {
        return recurrenceSecondary;
    }

    void setRecurrenceSecondary(int recurrenceSecondary) {
        this.recurrenceSecondary = recurrenceSecondary;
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

    int getSpecialPosition() {
        return specialPosition;
    }

    void setSpecialPosition(int specialPosition) {
        this.specialPosition = specialPosition;
    }

    /**
     * True for any positive limit; 0 and negative values count as unlimited.
     */
    boolean isLimited(){
        return (limit >0);
    }

    void setLed(boolean value) {
        led = value;
    }
}
