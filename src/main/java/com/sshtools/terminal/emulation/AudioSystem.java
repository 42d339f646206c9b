package com.sshtools.terminal.emulation;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.LineUnavailableException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sound for a display, handed to the emulator through {@link VDUDisplay#getAudio()}. The bell
 * calls {@link #beep()}, DECPS calls {@link #playNote(Note)}. The default methods synthesise a
 * sine tone on the default audio output and do nothing (beyond a debug log) when the machine has
 * no audio device.
 */
public interface AudioSystem {

	/**
	 * A single tone.
	 * 
	 * @param volume  0 (silent) to 1 (full); larger values are capped
	 * @param seconds duration
	 * @param hz      frequency
	 */
	public record Note(float volume, float seconds, float hz) {
	}

	/**
	 * Sound the bell, a short 880 Hz tone at half volume.
	 */
	default void beep() {
		playNote(new Note(0.5f, 0.15f, 880f));
	}

	/**
	 * Play a note, returning when it has finished.
	 * 
	 * @param note note
	 */
	default void playNote(Note note) {
		var sampleRate = 22050f;
		var samples = Math.max(0, (int) (note.seconds() * sampleRate));
		var amplitude = Math.max(0f, Math.min(1f, note.volume())) * 127f;
		var data = new byte[samples];
		for (var i = 0; i < samples; i++) {
			data[i] = (byte) (Math.sin(2 * Math.PI * note.hz() * i / sampleRate) * amplitude);
		}
		var format = new AudioFormat(sampleRate, 8, 1, true, false);
		try (var line = javax.sound.sampled.AudioSystem.getSourceDataLine(format)) {
			line.open(format);
			line.start();
			line.write(data, 0, data.length);
			line.drain();
		} catch (LineUnavailableException | IllegalArgumentException | SecurityException e) {
			Logger log = LoggerFactory.getLogger(AudioSystem.class);
			if (log.isDebugEnabled())
				log.debug("No audio output for {}.", note, e);
		}
	}
}
