package com.elrofen.baseapp.event;

/**
 * Posted after a new app language was saved; the main screen applies it.
 */
public class LangChangeEvent {
}
