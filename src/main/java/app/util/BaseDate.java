package app.util;

/**
 * Base class of AppDate.
 */
public class BaseDate {

}
