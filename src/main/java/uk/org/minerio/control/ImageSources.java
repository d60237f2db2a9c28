/*
 * Builds ImageSource views over a Host, a protocol and a camera number. Address and port are read
 * from the host on each call, so later changes to the host show through.
 */
package uk.org.minerio.control;

import fj.data.Option;

import java.net.InetAddress;

import uk.org.minerio.swing.Protocol;

/** Factory functions for ImageSource. */
public class ImageSources {

	/** The port is the host's, or 80 when the host names none. */
	public static ImageSource fromHostProtocolAndCamera(final Host host, final Protocol protocol, final int camera) {
		return new ImageSource() {
			public Host getHost() {
				return host;
			}

			public Protocol getProtocol() {
				return protocol;
			}

			public int getCamera() {
				return camera;
			}

			public Option<InetAddress> getInetAddress() {
				return host.getInetAddress();
			}

			public Option<Integer> getPort() {
				// A host with no port gives Some(80); a host with port 8080 gives Some(8080).
				return Option.some(host.getPort().orSome(80));
			}

			@Override
			public String toString() {
				return host + "," + camera;
			}
		};
	}
}
