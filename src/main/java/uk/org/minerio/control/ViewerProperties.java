/*
 * Defines shared typed keys for the viewer's properties. Each Property pairs a fixed string name
 * with the class of its value, so code setting or reading a property uses the same constant object
 * and value type.
 */
package uk.org.minerio.control;

import java.io.File;

import uk.org.minerio.swing.State;

public class ViewerProperties {

	/**
	 * Most names carry the "ViewerControl." prefix, grouping them under viewer control.
	 */
	public static final Property<Host> host = new Property<Host>("ViewerControl.Host", Host.class);	
	public static final Property<Integer> camera = new Property<Integer>("ViewerControl.Camera", Integer.class);	
	public static final Property<String> liveResolution = new Property<String>("ViewerControl.LiveResolution", String.class);	
	public static final Property<String> playbackResolution = new Property<String>("ViewerControl.PlaybackResolution", String.class);	
	public static final Property<EventDBEvent> alarmEvent = new Property<EventDBEvent>("ViewerControl.AlarmEvent", EventDBEvent.class);	
	public static final Property<Long> alarmStartTime = new Property<Long>("ViewerControl.AlarmStartTime", Long.class);	
	public static final Property<Long> alarmEndTime = new Property<Long>("ViewerControl.AlarmEndTime", Long.class);	
	public static final Property<State> state = new Property<State>("ViewerControl.State", State.class);	
	public static final Property<Integer> audioChannel = new Property<Integer>("ViewerControl.Audio", Integer.class);
	public static final Property<LayoutPlugin> viewerLayout = new Property<LayoutPlugin>("ViewerControl.ViewerLayout", LayoutPlugin.class);
	// Viewer properties
	public static final Property<Long> closedRelayBitmask = new Property<Long>("ViewerControl.ClosedRelays", Long.class); 
	/**
	 * The image format is held as a plain String, not an enum, so any value can be stored.
	 */
	public static final Property<String> imageFormat = new Property<String>("ViewerControl.ImageFormat", String.class); 
	/**
	 * The two File properties hold separate paths: one for the log directory and one for the
	 * replay state.
	 */
	public static final Property<File> parLogDirectory = new Property<File>("ViewerControl.ParLogDirectory", File.class);
	public static final Property<File> parLogReplayState = new Property<File>("ViewerControl.ParLogReplayState", File.class);
	/**
	 * Both time values are Integers. One is named as local time and the other is not.
	 */
	public static final Property<Integer> julianTime = new Property<Integer>("ViewerControl.JulianTime", Integer.class);
	public static final Property<Integer> localJulianTime = new Property<Integer>("ViewerControl.LocalJulianTime", Integer.class);
	// Layout properties
	public static final Property<Layout> layout = new Property<Layout>("LayoutPlugin.Layout", Layout.class);
	/**
	 * This key uses the "PluggableView." prefix, unlike the others, so it shares a namespace with
	 * that view rather than with viewer control.
	 */
	public static final Property<String> dashSpeedUnits = new Property<String>("PluggableView.ViewSpeedUnitsChange", String.class);
	// Presets
	public static final Property<String> loadPreset = new Property<String>("ViewerControl.LoadPreset", String.class);
	/**
	 * The load and unload keys are separate, so the two actions are handled as distinct
	 * properties.
	 */
	public static final Property<String> unloadPreset = new Property<String>("ViewerControl.UnloadPreset", String.class);
}
