/*
 * Plain holder whose public fields default to empty strings, so readers need no null checks;
 * duration and views stay empty until something sets them.
 */
package app.tutorial.ui;

/**
 * One YouTube video of a tutorial or tips playlist, as YoutubeClient reads it: the texts of the
 * playlist item, its medium thumbnail and, once fillDurations ran, its duration (e.g. "4:13s").
 */
public class Highlight {
    public String videoId = "";
    public String title = "";
    public String description = "";
    /** URL of the medium thumbnail shown as the poster of the row or card. */
    public String thumbnailUrl = "";
    public String duration = "";
    /** View count text; shown only when the adapter's showViews is set. */
    public String views = "";
}
