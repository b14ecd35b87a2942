package com.fenvitor.player.library.managers.media;

/**
 * Sent when a one-time alarm has fired and was turned off, so the alarm icon can be reset.
 */
public class AlarmDataEvent {
}
