package com.elrofen.baseapp.event;

/**
 * Posted after a new day/night mode was saved; the main screen applies it.
 */
public class ThemeChangeEvent {
}
