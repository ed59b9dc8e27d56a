package com.samsung.util;

/**
 * Stand-in for the phone's sound device, which no registry serves: it plays nothing, and play and
 * stop each print one line so that a run shows what would sound.
 */
public class AudioClip {
	private final int size;

	/**
	 * Only the length is kept; the phone's class reads the clip from data.
	 */
	public AudioClip(int type, byte[] data, int offset, int length) {
		size = length;
	}

	public void play(int loops, int volume) {
		System.out.println("AudioClip play: " + size + " bytes, loops " + loops + ", volume " + volume);
	}

	public void stop() {
		System.out.println("AudioClip stop: " + size + " bytes");
	}
}
