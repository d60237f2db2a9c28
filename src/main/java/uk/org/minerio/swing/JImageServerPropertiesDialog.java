/*
 * Modal form that is filled from a MineRioDevice when it is built and written back to that device
 * only when OK is pressed. The constructor builds the transcode list, copies each device property
 * into its editor, and adds one labelled row per editor. OK calls save, which checks the name and
 * address, copies every editor back, and calls device.save. The dialog closes only when save
 * returns true. Labels and messages are looked up by key in the dialog's resource bundle.
 */
package uk.org.minerio.swing;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

import uk.org.minerio.control.Hosts;
import uk.org.minerio.control.TranscodeProfiles;

/**
 * Edits an image server of the site tree: its name, address and protocol, the bandwidth, WAN
 * mode, image format and resolutions it is viewed with, its multi-way layout, start camera, and
 * default transcode profile. OK saves the server's siteinfo.ini; a new server closed without a
 * name is dropped by the tree.
 */
public final class JImageServerPropertiesDialog extends JDialog
{
    private static final long serialVersionUID = 1L;
    private static final ResourceBundle res = ResourceBundle.getBundle("uk.org.minerio.swing.JImageServerPropertiesDialog");

    public static final String FTP_USERNAME = res.getString("FtpUsername");
    public static final String FTP_PASSWORD = res.getString("FtpPassword");

    private final MineRioDevice device;
    private final JTextField name = new JTextField(20);
    private final JTextField address = new JTextField(20);
    private final JComboBox<Protocol> protocol = new JComboBox<Protocol>(Protocol.values());
    /**
     * Bandwidth may be any non-negative int and starts at 0.
     */
    private final JSpinner bandwidth = new JSpinner(new SpinnerNumberModel(0, 0, Integer.MAX_VALUE, 1));
    private final JCheckBox wanMode = new JCheckBox();
    private final MineRioVideoFormatPicker imageFormat = new MineRioVideoFormatPicker();
    private final MineRioResolutionPicker liveResolution = new MineRioResolutionPicker();
    private final MineRioResolutionPicker quadResolution = new MineRioResolutionPicker();
    private final MineRioResolutionPicker nWayResolution = new MineRioResolutionPicker();
    private final MineRioResolutionPicker replayResolution = new MineRioResolutionPicker();
    private final JComboBox<String> multiMode = new JComboBox<String>(new String[] {
            res.getString("Single"), res.getString("Quad"), res.getString("NineWay"), res.getString("SixteenWay") });
    /**
     * The start camera is held between 1 and 64.
     */
    private final JSpinner startCam = new JSpinner(new SpinnerNumberModel(1, 1, 64, 1));
    private final JCheckBox showDisconnectedCameras = new JCheckBox();
    private final JCheckBox alwaysShowTelemetryControls = new JCheckBox();
    /**
     * Built in the constructor, because its choices depend on the profiles passed in.
     */
    private final JComboBox<String> transcodeProfile;

    public JImageServerPropertiesDialog(final JFrame owner, final MineRioDevice device,
            final TranscodeProfiles transcodeProfiles, final JSiteTree tree)
    {
        super(owner, res.getString("Title"), true);
        this.device = device;

        final Vector<String> profiles = new Vector<String>();
        // The no-transcoding entry comes first and the profile keys follow in the map's order. A
        // key equal to an existing entry is skipped, so each entry appears once. Keys must be
        // Strings, or the cast fails.
        profiles.add(TranscodeProfiles.NO_TRANSCODING);
        for (final Object profile : transcodeProfiles.keySet())
            if (!profiles.contains(profile))
                profiles.add((String) profile);
        transcodeProfile = new JComboBox<String>(profiles);

        name.setText(device.getName());
        // A null address shows as an empty field; any other address is turned into text by
        // Hosts.toString.
        address.setText(device.getAddress() == null ? "" : Hosts.toString.f(device.getAddress()));
        protocol.setSelectedItem(device.getProtocol());
        bandwidth.setValue(device.getBandwidthAsInt());
        wanMode.setSelected(device.getWanModeAsBoolean());
        imageFormat.setValue(device.getImageFormat());
        liveResolution.setValue(device.getLiveResolution());
        quadResolution.setValue(device.getQuadResolution());
        nWayResolution.setValue(device.getNWayResolution());
        replayResolution.setValue(device.getReplayResolution());
        try
        {
            // The stored mode is an index into Single, Quad, Nine-way and Sixteen-way, clamped to
            // 0..3: "7" selects Sixteen-way and "-2" selects Single. A null or non-numeric value
            // makes parseInt throw, which falls back to Single.
            multiMode.setSelectedIndex(Math.max(0, Math.min(3, Integer.parseInt(device.getMultiMode()))));
        }
        catch (final NumberFormatException e)
        {
            multiMode.setSelectedIndex(0);
        }
        // Values below 1, such as 0, are raised to 1 to match the spinner's minimum.
        startCam.setValue(Math.max(1, device.getStartCamAsInt()));
        showDisconnectedCameras.setSelected(device.getShowDisconnectedCamerasAsBoolean());
        alwaysShowTelemetryControls.setSelected(device.getAlwaysShowTelemetryControlsAsBoolean());
        // A device without a default profile shows the no-transcoding entry.
        transcodeProfile.setSelectedItem(device.getDefaultTranscodeProfile() == null
                ? TranscodeProfiles.NO_TRANSCODING : device.getDefaultTranscodeProfile());

        final JPanel form = new JPanel(new GridLayout(0, 2, 4, 4));
        form.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        row(form, "Name", name);
        row(form, "Address", address);
        row(form, "Protocol", protocol);
        row(form, "Bandwidth", bandwidth);
        row(form, "WanMode", wanMode);
        row(form, "ImageFormat", imageFormat.getCustomEditor());
        row(form, "LiveResolution", liveResolution.getCustomEditor());
        row(form, "QuadResolution", quadResolution.getCustomEditor());
        row(form, "NWayResolution", nWayResolution.getCustomEditor());
        row(form, "ReplayResolution", replayResolution.getCustomEditor());
        row(form, "MultiMode", multiMode);
        row(form, "StartCamera", startCam);
        row(form, "ShowDisconnectedCameras", showDisconnectedCameras);
        row(form, "AlwaysShowTelemetryControls", alwaysShowTelemetryControls);
        row(form, "TranscodeProfile", transcodeProfile);

        final JButton ok = new JButton(res.getString("Ok"));
        // When save returns false the dialog stays open, so the user can correct the fields and
        // press OK again.
        ok.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                if (save())
                    dispose();
            }
        });
        Components.layOutFormDialog(this, form, ok, res.getString("Cancel"), tree);
    }

    /**
     * Adds one label and its editor. In the two-column grid each call fills one row, so the order
     * of calls is the order on screen. The key must exist in the bundle, or getString throws
     * MissingResourceException.
     */
    private static void row(final JPanel form, final String key, final java.awt.Component editor)
    {
        form.add(new JLabel(res.getString(key)));
        form.add(editor);
    }

    /** Copies the fields to the server and saves it; false (with a message) if that can't be done. */
    private boolean save()
    {
        // The emptiness check below applies to the trimmed and sanitised name, not to the raw
        // text.
        final String newName = IO.sanitise(name.getText().trim());
        final String newAddress = address.getText().trim();
        // This check runs before anything is copied, so a rejected attempt leaves the device
        // untouched.
        if (newName.isEmpty() || newAddress.isEmpty())
        {
            JOptionPane.showMessageDialog(this, res.getString("NameAndAddressRequired"));
            return false;
        }
        // Kept so the name can be put back if saving fails.
        final String oldName = device.getName();
        device.setName(newName);
        device.setAddress(newAddress);
        device.setProtocol((Protocol) protocol.getSelectedItem());
        // Bandwidth is stored as text, so 128 becomes "128".
        device.setBandwidth(String.valueOf(bandwidth.getValue()));
        device.setWanMode(wanMode.isSelected());
        device.setImageFormat((String) imageFormat.getValue());
        device.setLiveResolution((String) liveResolution.getValue());
        device.setQuadResolution((String) quadResolution.getValue());
        device.setNWayResolution((String) nWayResolution.getValue());
        device.setReplayResolution((String) replayResolution.getValue());
        // The mode is stored as the index in text form, so Quad becomes "1"; the constructor
        // parses it back the same way.
        device.setMultiMode(String.valueOf(multiMode.getSelectedIndex()));
        device.setStartCam((Integer) startCam.getValue());
        device.setShowDisconnectedCameras(showDisconnectedCameras.isSelected());
        device.setAlwaysShowTelemetryControls(alwaysShowTelemetryControls.isSelected());
        device.setDefaultTranscodeProfile((String) transcodeProfile.getSelectedItem());
        try
        {
            device.save();
            return true;
        }
        catch (final IOException e)
        {
            // Only the name is put back here, and the message shows the exception text.
            device.setName(oldName);
            JOptionPane.showMessageDialog(this, e.getMessage());
            return false;
        }
    }
}
