package app.report;

// Marker interface with no members.
public interface ReportMarker {
}
