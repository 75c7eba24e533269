/*
 * Checks that MidiUtils turns note names into MIDI numbers under English and German naming, and
 * that it parses dotted voice specs into three numbers while refusing bad forms.
 */
package net.ixletro.android.tasker;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MidiUtilsTest
{
	@Test
	public void noteNamesBecomeMidiNumbers ()
	{
		// A note without an octave counts as octave 4, as E gives 64. A sharp adds one, so c#, an
		// octave down from C4 (60), gives 49. G9 is 127, the top MIDI number.
		assertEquals (60, MidiUtils.noteToMidi ("C4", NoteVersion.English));
		assertEquals (69, MidiUtils.noteToMidi ("A4", NoteVersion.English));
		assertEquals (64, MidiUtils.noteToMidi ("E", NoteVersion.English));
		// lower case is an octave down
		assertEquals (48, MidiUtils.noteToMidi ("c4", NoteVersion.English));
		assertEquals (49, MidiUtils.noteToMidi ("c#", NoteVersion.English));
		assertEquals (127, MidiUtils.noteToMidi ("G9", NoteVersion.English));

		// An underscore lowers B by one to 70. German naming reads B as 70 and H as 71, while
		// English has no H and gives -1, as does G#9, which would be 128.
		assertEquals (70, MidiUtils.noteToMidi ("B_", NoteVersion.English));
		assertEquals (71, MidiUtils.noteToMidi ("B", NoteVersion.English));
		assertEquals (70, MidiUtils.noteToMidi ("B", NoteVersion.German));
		assertEquals (71, MidiUtils.noteToMidi ("H", NoteVersion.German));

		assertEquals (-1, MidiUtils.noteToMidi ("H", NoteVersion.English));
		assertEquals (-1, MidiUtils.noteToMidi ("G#9", NoteVersion.English));
	}

	@Test
	public void voiceSpecsParseAndBadFormsAreRefused ()
	{
		// Missing leading parts are filled with -1, so "5" gives [-1, -1, 5]. Non-numbers, four
		// parts, 129 as the first of three parts, 16384 as the first of two, and 128 alone all
		// give null.
		assertArrayEquals (new Integer[]{-1, -1, 5}, MidiUtils.parseVoiceSpec ("5"));
		assertArrayEquals (new Integer[]{-1, 3, 5}, MidiUtils.parseVoiceSpec ("3.5"));
		assertArrayEquals (new Integer[]{1, 3, 5}, MidiUtils.parseVoiceSpec ("1.3.5"));

		assertNull (MidiUtils.parseVoiceSpec ("x"));
		assertNull (MidiUtils.parseVoiceSpec ("1.x"));
		assertNull (MidiUtils.parseVoiceSpec ("1.2.3.4"));
		assertNull (MidiUtils.parseVoiceSpec ("129.1.1"));
		assertNull (MidiUtils.parseVoiceSpec ("16384.1"));
		assertNull (MidiUtils.parseVoiceSpec ("128"));
	}
}
