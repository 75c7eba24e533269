package net.ixletro.android.tasker;

import android.content.Context;

import java.io.File;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

/**
 * The passphrases that tasks set, kept by key name while the app runs, and the encryption of files
 * with them: the cipher chosen in Settings (kcph) with its iterations (kit). An encrypted file
 * starts with its salt, unless it was made not reversible.
 */
final class Encryption
{
	private static final int SALT_LENGTH = 8;
	/**
	 * Kept only in memory, so keys are gone once the process ends. All access goes through the
	 * synchronized methods below.
	 */
	private static final Map<String, String> keys = new HashMap<String, String> ();

	static synchronized void setKey (String name, String passphrase)
	{
		keys.put (name, passphrase);
	}

	static synchronized void clearKey (String name)
	{
		keys.remove (name);
	}

	static synchronized String getKey (String name)
	{
		return keys.get (name);
	}

	private static Cipher cipher (Context context, int mode, String passphrase, byte[] salt) throws GeneralSecurityException
	{
		// The one name picks both the cipher and its key factory, so it must be a PBE algorithm
		// that both know. Without a setting, the first entry of the listed ciphers is used, with
		// 500 iterations.
		String name = StringUtils.getPrefs (context).getString ("kcph", ResourceArrays.getStringArray (context, 65)[0]);
		Cipher cipher = Cipher.getInstance (name);
		cipher.init (mode, SecretKeyFactory.getInstance (name).generateSecret (new PBEKeySpec (passphrase.toCharArray ())),
			new PBEParameterSpec (salt, StringUtils.getPrefs (context).getInt ("kit", 500)));
		return cipher;
	}

	/**
	 * Encrypts the file, or each file below the folder, in place. Not reversible, the salt is not
	 * kept, so nothing can decrypt it. False without the key.
	 */
	static boolean encrypt (Context context, File file, String keyName, boolean deleteKey, boolean reversible) throws Exception
	{
		String passphrase = getKey (keyName);
		if (passphrase == null || !file.exists ())
			return false;
		for (File f : files (file))
		{
			// Each file gets a fresh salt, so one passphrase gives a different key for each file.
			byte[] salt = new byte[SALT_LENGTH];
			new SecureRandom ().nextBytes (salt);
			byte[] data = cipher (context, Cipher.ENCRYPT_MODE, passphrase, salt).doFinal (FileActions.readBytes (f));
			// Reversible output is the 8 salt bytes, then the ciphertext; decrypt reads the salt
			// back from those first 8 bytes.
			FileActions.writeBytes (f, reversible ? concat (salt, data) : data);
		}
		if (deleteKey)
			clearKey (keyName);
		return true;
	}

	/**
	 * Decrypts the file, or each file below the folder, in place. False without the key, or with
	 * a key that does not fit.
	 */
	static boolean decrypt (Context context, File file, String keyName, boolean removeKey) throws Exception
	{
		String passphrase = getKey (keyName);
		if (passphrase == null || !file.exists ())
			return false;
		for (File f : files (file))
		{
			byte[] data = FileActions.readBytes (f);
			// Too short to hold a salt. Files of a folder handled before this one stay decrypted.
			if (data.length < SALT_LENGTH)
				return false;
			FileActions.writeBytes (f, cipher (context, Cipher.DECRYPT_MODE, passphrase, Arrays.copyOf (data, SALT_LENGTH))
				.doFinal (data, SALT_LENGTH, data.length - SALT_LENGTH));
		}
		if (removeKey)
			clearKey (keyName);
		return true;
	}

	/**
	 * The file, or the files below the folder.
	 */
	private static List<File> files (File file)
	{
		List<File> files = new ArrayList<File> ();
		// Null for a plain file or an unreadable folder, which then counts as one file. An empty
		// folder gives an empty list.
		File[] children = file.listFiles ();
		if (children == null)
			files.add (file);
		else
			for (File child : children)
				files.addAll (files (child));
		return files;
	}

	private static byte[] concat (byte[] a, byte[] b)
	{
		// Example: a of 8 bytes and b of 16 give 24 bytes, with b from index 8.
		byte[] both = Arrays.copyOf (a, a.length + b.length);
		System.arraycopy (b, 0, both, a.length, b.length);
		return both;
	}
}
