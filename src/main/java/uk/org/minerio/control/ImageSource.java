package uk.org.minerio.control;

import fj.data.Option;

import java.net.InetAddress;

import uk.org.minerio.swing.Protocol;

/**
 * A camera of a device: where its pictures come from.
 */
public interface ImageSource {

	Host getHost();

	Protocol getProtocol();

	int getCamera();

	Option<InetAddress> getInetAddress();

	Option<Integer> getPort();
}
