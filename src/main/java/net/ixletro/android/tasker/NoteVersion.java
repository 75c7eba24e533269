package net.ixletro.android.tasker;

/**
 * Note naming: English (B_ is B flat, B is B) or German (B is B flat, H is B). The ordinal picks
 * the row of MidiUtils' note tables.
 */
public enum NoteVersion
{
	English,
	German
}
