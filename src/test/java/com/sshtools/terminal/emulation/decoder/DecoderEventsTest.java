/*
 * Sends sequences that end in listener callbacks, the notifier, pointer shapes, the printer and
 * the audio system, recording each outcome as a string in events and each reply, with ESC shown as
 * E, in replies.
 */
package com.sshtools.terminal.emulation.decoder;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sshtools.terminal.emulation.AudioSystem;
import com.sshtools.terminal.emulation.NullDisplay;
import com.sshtools.terminal.emulation.TerminalPrinter;
import com.sshtools.terminal.emulation.emulator.DECEmulator;
import com.sshtools.terminal.emulation.emulator.PointerShape;
import com.sshtools.terminal.emulation.placements.PlacementType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.junit.jupiter.api.Test;

/**
 * Sequences a host sends that end in listeners, the printer and the audio system.
 */
public class DecoderEventsTest {

	static final String E = "\033", C = "\033[";

	final DECEmulator<NullDisplay> emu = new DECEmulator<>();
	final StringBuilder replies = new StringBuilder();
	final List<String> events = new ArrayList<>();

	{
		emu.setInput((b, o, l) -> replies.append(new String(b, o, l, ISO_8859_1).replace(E, "E")));
	}

	void w(String s) throws IOException {
		emu.write(s.getBytes(ISO_8859_1));
	}

	@Test
	void titleIconAndLeds() throws IOException {
		emu.addTitleChangeListener((t, s) -> events.add("title " + s));
		emu.addIconChangeListener((t, s) -> events.add("icon " + s));
		emu.addLEDListener(l -> events.add("leds " + l[0] + l[1] + l[2]));
		emu.addModeChangeListener(m -> events.add("modes"));
		// BEL and ESC backslash both end an OSC; CSI 1;3q lights LEDs 1 and 3, giving
		// true,false,true, and hiding the cursor fires one mode change.
		w(E + "]2;hi\007" + E + "]1;ic" + E + "\\" + C + "1;3q" + C + "?25l");
		assertEquals(List.of("title hi", "icon ic", "leds truefalsetrue", "modes"), events);
	}

	@Test
	void cwdNotificationsAndLinks() throws IOException {
		emu.addCWDChangeListener((t, s) -> events.add("cwd " + s));
		emu.setNotifications((title, msg, act) -> events.add("note " + title));
		// OSC 7 passes its URI through as given, OSC 9 becomes a notification, and OSC 1337
		// CurrentDir also reaches the cwd listener.
		w(E + "]7;file://h/tmp\007" + E + "]9;done\007" + E + "]1337;CurrentDir=/x\007");
		// OSC 8 opens a link before X and an empty OSC 8 closes it, leaving one HREF placement and
		// X in column 0.
		w(E + "]8;;http://a\007X" + E + "]8;;\007");
		assertEquals(List.of("cwd file://h/tmp", "note done", "cwd /x"), events);
		var links = new ArrayList<PlacementType>();
		emu.getPage().placements().placements(0, emu.getRows()).forEach(p -> links.add(p.type()));
		assertEquals(List.of(PlacementType.HREF), links);
		assertTrue(emu.getPage().data().get(0).asString().startsWith("X "));
	}

	@Test
	void pointerShapes() throws IOException {
		var shapes = emu.getPointerShapes();
		shapes.addPointerShapeListener(s -> events.add(s.name()));
		// Set text, push pointer, query the current shape, then pop: the query replies "pointer",
		// the pop brings TEXT back, and each change fires the listener.
		w(E + "]22;text\007" + E + "]22;>pointer\007" + E + "]22;?__current__\007" + E + "]22;<\007");
		assertEquals(PointerShape.TEXT, shapes.getPointer());
		assertEquals("E]22;?pointerE\\", replies.toString());
		assertEquals(List.of("TEXT", "POINTER", "TEXT"), events);
	}

	@Test
	void printing() throws IOException {
		// Only print(byte) and println record anything.
		emu.setPrinter(new TerminalPrinter() {
			public State getState() {
				return State.ONLINE;
			}

			public void print(byte value) {
				events.add("byte " + (char) value);
			}

			public void print(String text) {
			}

			public void println(String text) {
				events.add("line " + text.strip());
			}

			public void newline() {
			}

			public void formFeed() {
			}
		});
		// CSI ?1i prints the cursor line, row 1, which holds "two".
		w("one\r\ntwo" + C + "?1i");
		assertEquals(List.of("line two"), events);
		events.clear();
		// CSI 0i prints the screen, starting with row 0.
		w(C + "0i");
		assertEquals("line one", events.get(0));
		events.clear();
		// Between CSI 5i and CSI 4i bytes go to the printer alone; the c after 4i lands on screen
		// after "two".
		w(C + "5iab" + C + "4ic");
		assertEquals(List.of("byte a", "byte b"), events);
		assertTrue(emu.getPage().data().get(1).asString().startsWith("twoc"));
	}

	@Test
	void bellAndSound() throws IOException {
		var notes = new ArrayList<AudioSystem.Note>();
		var display = new NullDisplay() {
			@Override
			public AudioSystem getAudio() {
				return new AudioSystem() {
					public void beep() {
						events.add("beep");
					}

					public void playNote(Note note) {
						notes.add(note);
					}
				};
			}
		};
		emu.setDisplay(display);
		// BEL only beeps; DECPS with volume 7, duration 8 in 32nds of a second and note 1 plays
		// one note of 0.25 s at 523.25 Hz.
		w("\007" + C + "7;8;1,~");
		assertEquals(List.of("beep"), events);
		assertEquals(1, notes.size());
		assertEquals(0.25f, notes.get(0).seconds());
		assertEquals(523.25f, notes.get(0).hz());
		notes.clear();
		// Notes 1, 5 and 8 play in turn, all with volume 3 of 7 and duration 4 of 32.
		w(C + "3;4;1;5;8,~");
		assertEquals(List.of(new AudioSystem.Note(3 / 7f, 4 / 32f, 523.25f), new AudioSystem.Note(3 / 7f, 4 / 32f, 659.25f),
				new AudioSystem.Note(3 / 7f, 4 / 32f, 783.99f)), notes);
	}
}
