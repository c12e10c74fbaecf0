/*
 * Holds three int tables, indexed by enum ordinal, that give each PlaylistMode, PlayerState and
 * RepeatMode constant a fixed case number starting at 1. Switch code can then branch on that
 * number, so it stays tied to constant names rather than their positions in the enum.
 */
package com.mivorio.dev94242.app96775;

// Ordinal lookup tables used by switch statements over the player enums
final class EnumSwitchMaps {

	/**
	 * Each array is sized to its enum's constant count, and any entry left unset stays 0, a value
	 * no case number uses.
	 */
	static final int[] $SwitchMap$PlaylistMode = new int[PlaylistMode.values().length];
	static final int[] $SwitchMap$PlayerState;
	static final int[] $SwitchMap$RepeatMode;

	static {
		// Each assignment has its own try, so a constant missing at run time raises
		// NoSuchFieldError, leaves only its own entry at 0 and lets the other entries fill.
		try {
			$SwitchMap$PlaylistMode[PlaylistMode.SEQUENTIAL.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$PlaylistMode[PlaylistMode.SHUFFLE.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		// Example: Playing always maps to 3 whatever its ordinal, so reordering PlayerState does
		// not change which case runs.
		$SwitchMap$PlayerState = new int[PlayerState.values().length];
		try {
			$SwitchMap$PlayerState[PlayerState.Preparing.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$PlayerState[PlayerState.Stopped.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$PlayerState[PlayerState.Playing.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$PlayerState[PlayerState.Paused.ordinal()] = 4;
		} catch (NoSuchFieldError e) {}
		$SwitchMap$RepeatMode = new int[RepeatMode.values().length];
		try {
			$SwitchMap$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
	}

}
