package com.sollario.reader_sdk.component.reader.popups;

/**
 * Handles the reader's article popups.
 */
public interface IPopupManager {
}
