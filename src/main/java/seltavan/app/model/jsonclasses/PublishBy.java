package seltavan.app.model.jsonclasses;

/**
 * The person who published a notification; the JSON object has the fields of PersonSimple.
 */
public class PublishBy extends PersonSimple {
}
