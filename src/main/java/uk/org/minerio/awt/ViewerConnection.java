/*
 * Immutable pairing of an image source with a position, built through createConnection. Every
 * getter except getPosition delegates to the source. The two F constants wrap getCamera and
 * getInetAddress as Functional Java functions, so collections of connections can be mapped to
 * camera numbers or addresses.
 */
package uk.org.minerio.awt;

import fj.F;
import fj.data.Option;

import java.net.InetAddress;

import org.jetbrains.annotations.NotNull;

import uk.org.minerio.control.Host;
import uk.org.minerio.control.ImageSource;
import uk.org.minerio.swing.Protocol;

public final class ViewerConnection {

    public final ImageSource imageSource;
    public final int position;

    public static final F<ViewerConnection, Integer> getCamera = new F<ViewerConnection, Integer>() {

        public Integer f(final ViewerConnection vc) {

            return vc.getCamera();
        }
    };

    public static final F<ViewerConnection, Option<InetAddress>> getInetAddress = new F<ViewerConnection, Option<InetAddress>>() {

        public Option<InetAddress> f(final ViewerConnection vc) {

            return vc.getInetAddress();
        }
    };

    private ViewerConnection(final ImageSource imageSource, final int position) {

        this.imageSource = imageSource;
        this.position = position;
    }

    @NotNull
    public static ViewerConnection createConnection(final ImageSource imageSource, final int position) {

        return new ViewerConnection(imageSource, position);
    }

    public Option<InetAddress> getInetAddress() {

        return imageSource.getInetAddress();
    }

    public Host getHost() {

        return imageSource.getHost();
    }

    public Protocol getProtocol() {

        return imageSource.getProtocol();
    }

    public int getPort() {

        // Unwraps the port option, so the source must have a port.
        return imageSource.getPort().some().intValue();
    }

    public int getCamera() {

        return imageSource.getCamera();
    }

    public int getPosition() {

        return position;
    }

    @Override
    public String toString() {
        // Gives host, camera, position and protocol, separated by commas, each in its own string
        // form.
        return getHost() + "," + getCamera() + ',' + position + ',' + getProtocol();
    }
}
