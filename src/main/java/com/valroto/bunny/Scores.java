package com.valroto.bunny;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

import unnamed.Log;

/**
 * Best score of each game mode, kept in record 1 of an RMS store as one int per mode.
 * 
 */
public final class Scores
{
	/**
	 * The singleton instance.
	 */
	private static Scores instance = null;

	/**
	 * Best score per mode.
	 */
	private int[] best = new int[3];

	/**
	 * Returns the singleton, loading the stored scores on the first call.
	 */
	public static Scores getInstance()
	{
		if (instance == null)
		{
			instance = new Scores();
			try
			{
				RecordStore store = RecordStore.openRecordStore("Scores", true);
				if (store.getNumRecords() > 0)
				{
					DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
					for (int i = 0; i < instance.best.length; i++)
					{
						instance.best[i] = in.readInt();
					}
				}
				store.closeRecordStore();
			}
			catch (Exception e)
			{
				Log.warn("Scores", e);
			}
		}
		return instance;
	}

	/**
	 * Returns the best score of a mode.
	 */
	public int getBest(int mode)
	{
		return best[mode];
	}

	/**
	 * Keeps the score if it beats the mode's best, and saves the table.
	 */
	public void record(int mode, int score)
	{
		if (score <= best[mode])
		{
			return;
		}
		best[mode] = score;
		try
		{
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			for (int i = 0; i < best.length; i++)
			{
				out.writeInt(best[i]);
			}
			byte[] data = bytes.toByteArray();
			RecordStore store = RecordStore.openRecordStore("Scores", true);
			if (store.getNumRecords() == 0)
			{
				store.addRecord(data, 0, data.length);
			}
			else
			{
				store.setRecord(1, data, 0, data.length);
			}
			store.closeRecordStore();
		}
		catch (Exception e)
		{
			Log.warn("Scores", e);
		}
	}
}
