/*
 * Holds MIDI helpers: resource id tables read through ResourceArrays, a score string, a note-name
 * parser and a voice-spec parser. noteToMidi turns a name such as C#4 into a MIDI number using two
 * parallel tables indexed by NoteVersion ordinal. parseVoiceSpec turns a dotted spec into three
 * range-checked integers, with -1 for an omitted part. Both report problems through logError and
 * signal failure with -1 or null.
 */
package net.ixletro.android.tasker;

import android.content.res.Resources;

import java.util.regex.Pattern;

public final class MidiUtils
{
	public static final String PIPE = String.valueOf('|');
	public static final String DASH = String.valueOf('-');
	public static final String DOT = String.valueOf ('.');

	private static final int[] appNameResIds = {	R.string.app_name };

	public static final int[] resIds =
	{
		900,
		511
	};

	public static String[] getResourceStrings (Resources rsrc)
	{
		return ResourceArrays.getStrings (rsrc, resIds);
	}

	public static String[] getAppNameStrings (Resources rsrc)
	{
		return ResourceArrays.getStrings (rsrc, appNameResIds);
	}

	private static final int[] defaultResIds =
	{
		1857
	};

	/**
	 * Returns the array itself, so a caller that writes into it changes it for every later caller.
	 */
	public static int[] getDefaultResIds ()
	{
		return defaultResIds;
	}

	private static final int	MIDDLE_C = 60;	// same as octave digit 4
	private static final int	NOTES_PER_OCTAVE = 12;

	/**
	 * Rows are chosen by NoteVersion ordinal, and each name's position selects the offset at the
	 * same position in noteOffsets; in the second row index 15 is B, at offset 10, and H takes
	 * offset 11.
	 */
	private static final String noteNames[][] = {
		{ "C", "C#", "D_", "D", "D#", "E_", "E", "F", "F#", "G_", "G", "G#", "A_", "A", "A#", "B_",   "B" },
		{ "C", "C#", "D_", "D", "D#", "E_", "E", "F", "F#", "G_", "G", "G#", "A_", "A", "A#",    "B", "H"}
		};

	/**
	 * Semitone offset within the octave for the name at the same index in noteNames, so both
	 * tables must keep the same length and order.
	 */
	private static final int[][] noteOffsets = {
		{  0,    1,    1,    2,   3,    3,    4,   5,   6,    6,   7,   8,   8,   9,	10,    10,   11 },
		{  0,    1,    1,    2,   3,    3,    4,   5,   6,    6,   7,   8,   8,   9,	10,    10,   11 }
		};

	public static int noteToMidi (String note, NoteVersion version)
	{
		int	midi = -1;
		int	octaveBase;
		String	name = note;

		int lastChar = note.charAt (note.length () - 1);
		
		// A trailing digit sets the octave, for example C4 gives (4 + 1) * 12 = 60 and D#5 gives
		// 72 plus offset 3 = 75; without a digit the note falls in the octave of MIDDLE_C.
		if (Character.isDigit (lastChar))
		{
			octaveBase = (lastChar - '0' + 1) * NOTES_PER_OCTAVE;

			name = note.substring (0, note.length () - 1);
		}
		else
			octaveBase = MIDDLE_C;

		// Matching uses the upper-cased name, so c and C find the same entry; the case is applied
		// afterwards.
		int n = StringUtils.indexOf (name.toUpperCase (), noteNames[version.ordinal()]);
		if (n == -1)
			logError ("unknown note " + name + " in note spec " + note);
		else
		{
			midi = noteOffsets[version.ordinal()][n] + octaveBase;
			
			// For example, c without a digit gives 60 - 12 = 48.
			if (Character.isLowerCase (note.charAt (0)))	// lower case is one octave down
				midi -= NOTES_PER_OCTAVE;
			// G9 reaches 120 + 7 = 127, the highest value accepted; G#9 gives 128 and is rejected.
			if (midi > 127)
			{
				logError ("note index " + midi + " too high");
				midi = -1;
			}
		}

		return midi;
	}

	/**
	 * The array holds a single concatenated string, so 0 is the only index getScore can serve.
	 */
	private static final String[] scores =
	{
		"!80,C*3 E G  G  -  G5 G5 -  E5 E5 -\n!80,-   - -  c3 eg eg c  eg eg c  eg\n\n" +

		"C C*3 E G G -  G5 G5 -  F5 F5 -\n- -   - - d fg fg d  fg fg d  fg\n\n" +

		"b b*3 D A A  -  A5 A5 -  F5 F5 -\n- -   - - G3 fg fg d  fg fg G3 -\n\n" +

		"b b*3 D A A -  A5 A5 -  E5 E5 -\n- -   - - c eg eg G3 eg eg c  eg\n\n" +

		"!100,c c*3 e g C5 -  C6 C6 -  G5 G5 -\n!100,- -   - - e  gC gC e  gC gC e  gC\n\n" +

		"C  C*3 E  G  C5 -  C6!110 C6!110 -  A5!110 A5!110 -\ngC e   gC gC f  aC aC f  aC ac f  aC\n\n" +

		"D D*3 F A A*4 -  -  -  F# G  E5*4 -  -  - C5 E  E*3 - D\n- -   - - d   fg fg g3 fg fg c    eg eg e gC gC fa  - -\n\n" +
		
		"A*3 - G C -  !120,C/2 C/2\ngbF - - ce - !120,ce  ce"
	};

	public static String getScore (int n)
	{
		return scores[n];
	}

	private static final int	DEFAULT_VELOCITY = 127;
	private static final byte[] fillBytes = {DEFAULT_VELOCITY, 0};
	
	public static Integer[] parseVoiceSpec (String spec)
	{
		boolean okay = true;
		Integer[] voiceParams = null;

		int dot = spec.indexOf ('.');
		
		if (dot == -1)
		{
			// single number, assume program change

			voiceParams = new Integer[3];
			// A spec without a dot, such as 5, gives [-1, -1, 5].
			voiceParams[0] = -1;
			voiceParams[1] = -1;
			voiceParams[2] = StringUtils.toInteger (spec);			// which will be null if error
		}
		else
		{
			// lll.ppp or mmm.lll.ppp

			String[] parts = spec.split (Pattern.quote(DOT));

			// split takes a regular expression, hence the quoted dot, and it drops trailing empty
			// strings, so 5. yields one part and ends in the error branch. For example, 2.5 gives
			// [-1, 2, 5] and 1.2.5 gives [1, 2, 5].
			if (parts.length == 2)
			{
				// LSB, program
				voiceParams = new Integer[3];
				voiceParams[0] = -1;
				voiceParams[1] = StringUtils.toInteger (parts[0]);
				voiceParams[2] = StringUtils.toInteger (parts[1]);
			}
			else if (parts.length == 3)
			{
				// MSB, LSB, program

				voiceParams = new Integer[3];
				voiceParams[0] = StringUtils.toInteger (parts[0]);
				voiceParams[1] = StringUtils.toInteger (parts[1]);
				voiceParams[2] = StringUtils.toInteger (parts[2]);
			}
			else
			{
				logError ("bad voice spec " + spec + ", too many components");
				okay = false;
			}
		}

		
		// A part toInteger could not parse leaves null; this check runs before the range tests so
		// they never unbox null.
		if (okay)
			for (Integer val : voiceParams)
				if (val == null)
				{
					logError ("bad voice spec: " + spec + ", integer failure");
					okay = false;
				}

		if (okay)
		{
			// Allowed ranges are -1 to 127 for the first and third values and -1 to 16383 for the
			// second; 0.20000.5 fails the second check and returns null.
			if (voiceParams[0] < -1 || voiceParams[0] > 127)
			{
				logError ("bad MSB range: " + spec);
				okay = false;
			}
			else if (voiceParams[1] < -1 || voiceParams[1] > 16383)
			{
				logError ("bad LSB range: " + spec);
				okay = false;
			}
			else if (voiceParams[2] < -1 || voiceParams[2] > 127)
			{
				logError ("bad program range: " + spec);
				okay = false;
			}
		}

		return okay ? voiceParams : null;
	}

	private static void logError (String err)
	{
		Logger.error("Midi", err);
	}
}
