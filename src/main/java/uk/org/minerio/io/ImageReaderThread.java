/*
 * Reads a live media stream from one connection on its own thread and turns it into a series of
 * frames. Each loop pass reads the framing first with readSeparator, then the payload with
 * readData, and then, for binary streams only, unpacks it with rebuildData. These three steps pass
 * their results through shared fields (datatype, channel, dataLength, mimeType, comment), so they
 * must run in that order. run then tags the single reused ImageBuffer with host, channel, MIME
 * type, comment and timestamps, and hands it to the next pipeline stage. When a read fails or the
 * stream ends, the loop stops, the connection is closed and a final connection event is fired.
 */
package uk.org.minerio.io;

import fj.data.Option;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

import javax.net.ssl.SSLException;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

import uk.org.minerio.control.Connection;
import uk.org.minerio.control.ConnectionFactory;
import uk.org.minerio.control.Host;
import uk.org.minerio.control.HostData;
import uk.org.minerio.control.Hosts;
import uk.org.minerio.event.CommentEvent;
import uk.org.minerio.event.HttpConnectionEvent;
import uk.org.minerio.io.file.GenericAudioHeader;
import uk.org.minerio.io.file.GenericVideoHeader;
import uk.org.minerio.util.MineRioLog;

public final class ImageReaderThread extends Thread {
	/**
	 * Type codes from the first byte of each binary-stream record; readSeparator stores them in
	 * datatype, and run and rebuildData switch on them. Codes 5 and 8 have no constant and go to
	 * the default branches.
	 */
	private static final int DATA_JPEG = 0;
	private static final int DATA_JFIF = 1;
	private static final int DATA_MPEG4I = 2;
	private static final int DATA_MPEG4P = 3;
	private static final int DATA_AUDIO_ADPCM = 4;
	private static final int DATA_MPEG4_MINIMAL = 6;
	private static final int DATA_AUDIO_ADPCM_MINIMAL = 7;
	private static final int DATA_INFO_MESSAGE = 9;
	private static final int DATA_H264I = 10;
	private static final int DATA_H264P = 11;
	private static final String ERROR_DATALENGTH_CANNOT_BE_NEGATIVE = "data length cannot be a negative value, possible data stream error";
	private static final String ERROR_DATALENGTH_TOO_BIG_FOR_BUFFER = "data length too big for buffer, possible data stream error";
	private static final String INFO_MESSAGE = "Message=";
	private static final String INFO_MESSAGE_CHANNEL = "Channel=";
	private static final String INFO_MESSAGE_HOST = "Host=";
	private static final String INFO_MESSAGE_RECEIVED = "Stream information message received: ";
	private static final int INFO_MESSAGE_TYPE_TEXT_LITERAL = 0;
	private static final String INFO_MESSAGE_UNKNOWN_TYPE = "Unknown Type: ";
	private static final String LOG_BY_THIS_CLASS = ") by " + ImageReaderThread.class.getName();
	private static final String LOG_UNRECOGNIZED_DATA_TYPE = "Unrecognized data type received (";
	private static final String MIME_ADH_BINARY = "video/adhbinary";
	private static final String MIME_CONTENT_LENGTH = "Content-length: ";
	private static final String MIME_CONTENT_TYPE = "Content-type: ";
	private static final String MIME_MULTIPART = "multipart/x-mixed-replace";
	private static final String MIME_TEXT = "text/plain";
	private static final String NEWLINE = "\n";
	private static final String SITE_ID = "site_id=";
	private static final String SPACE = " ";
	private static final String TAB = "\t";
	private static final String UTC_OFFSET = "utc_offset=";
	private static final String IMAGE_SIZE = "IMAGESIZE ";
	private static final String HEADER_TOKEN = ";";
	
	/**
	 * The four-byte sequence that isIFrame searches for; the picture type is read from the byte
	 * that follows it.
	 */
	static private final byte[] MPEG4_VOP_START = { 0x00, 0x00, 0x01, (byte) 0xB6 };
	
	private static final Logger log = Logger.getLogger(ImageReaderThread.class);

	/**
	 * Set once in run from the connection's content type. It selects binary record framing in
	 * readSeparator and is the only case in which rebuildData does any work.
	 */
	private boolean binaryStream;
	private int channel;
	private String comment;
	/**
	 * Cleared by close(), by readData when the stream ends mid-payload, and by every catch in
	 * run's loop; the loop and each reader check it before doing work.
	 */
	private boolean continueProcessing = true;	
	/**
	 * Payload size in bytes for the current frame. Zero means the size is unknown, so readData
	 * scans for JPEG or BMP markers instead. rebuildData replaces it with the size of the
	 * extracted media, and run copies the final value into the buffer.
	 */
	private int dataLength;
	private int datatype;
	private final Connection http;
	private DataInputStream input;
	private GenericAudioHeader audioHeader;
	private GenericVideoHeader videoHeader;
	private String mimeType;
	private String siteID;
	/**
	 * Both this and siteID come from the content-type parameters in run, and only the minimal
	 * MPEG4 branch of rebuildData uses them.
	 */
	private int UTCOffset;
	/**
	 * Maps each channel to the time of the latest key frame seen on it; checkForKeyFrame
	 * overwrites the entry for a channel each time.
	 */
	private final Map<Integer, Integer> keyFrameTimestamps = new HashMap<Integer, Integer>();

	/** Presentation Timestamp representing zero time, so that we can get 
	 * presentations times relative to the beginning of a stream, rather than
	 * 1/1/1970.
	 */
	private long presentationOffset;

	/**
	 * When nextStage is none, frames are read and dropped. When throttleCpu holds a value, run
	 * builds a Throttler from it and calls it before each frame.
	 */
	private final Option<PipelineStage> nextStage;
	private final Option<Integer> throttleCpu;

	/**
	 * Volatile so that the null written by close() on another thread is seen by run, which copies
	 * it to a local before checking it.
	 */
	private volatile NetworkPipeline pipeline;

	/**
	 * Set by run's catch clauses and by readData, and read through isTimedOut, possibly from
	 * another thread.
	 */
	private volatile boolean timedOut;

	/**
	 * Creates a thread to read HTTP or MineRio streaming data.
	 * @param http The connection.
	 */
	public ImageReaderThread(Connection http, NetworkPipeline pipeline, 
			     		     Option<PipelineStage> nextStage, Option<Integer> throttleCpu) {
		// The two Option fields are assigned before the null check on http, but a null http still
		// aborts construction with NullPointerException.
		this.nextStage = nextStage;
		this.throttleCpu = throttleCpu;
		
		if ( http == null ) {
			throw new NullPointerException();
		}
		this.http = http;

		this.pipeline = pipeline;
		
		this.audioHeader = null;
		this.videoHeader = null;
		this.input = null;
		
		// Naming the thread after the stream URL makes each reader identifiable in thread dumps
		// and logs.
		setName(http.getURL().toExternalForm());
	}
	
	/**
	 * Stops the read loop and drops the pipeline, so run will not fire its closing event after
	 * this call. input is still null if run has not opened the stream yet, hence the check.
	 */
	public void close() {
		this.continueProcessing = false;
		this.pipeline = null;
		this.http.disconnect();
		try {
			if ( this.input != null ) {
				this.input.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A timeout counts only when the URL, compared case-insensitively, contains neither
	 * "control=stop" nor "fields=1". For example, a timed-out URL containing "Control=Stop"
	 * returns false, and run then reports reason 8 instead of 1.
	 */
	public boolean isTimedOut() {
		return timedOut && 
			!getURL().toString().toLowerCase(Locale.ENGLISH).contains("control=stop") &&
			!getURL().toString().toLowerCase(Locale.ENGLISH).contains("fields=1");
	}
	
	/**
	 * Returns the location that this ImageReaderThread is reading from.
	 */
	public ConnectionFactory getURL() {
		return this.http.getURL();
	}
	
	/**
	 * Main run method.
	 */
	public void run() {
		// Failures while opening the stream or reading its content type land in the outer catches
		// below, not in the per-frame ones.
		try {
			this.input = new DataInputStream(new BufferedInputStream(this.http.getInputStream()));
			this.binaryStream = this.http.getContentType().startsWith(MIME_ADH_BINARY);
			
			if (this.binaryStream) {
				NetworkPipeline pipeline = this.pipeline;
				
				if ( pipeline != null ) {
					pipeline.fireHttpConnectionEvent(new HttpConnectionEvent(this.http.getURL(), "MIME ContentType = " + this.http.getContentType()));
				}
				
				// Both headers are created once and reused for every record; rebuildData refills
				// them from each payload.
				this.videoHeader = new GenericVideoHeader(Option.some(Hosts.fromString(this.http.getURL().getHost()).getHostData()));
				this.audioHeader = new GenericAudioHeader();
				// Parameters are split on ';' and trimmed. For example, "video/adhbinary;
				// utc_offset=60; site_id=7" sets UTCOffset to 60 and siteID to "Site-Id: 7";
				// unrecognised parameters are ignored.
				StringTokenizer st = new StringTokenizer(this.http.getContentType(), HEADER_TOKEN);
				String token;
	
				while (st.hasMoreTokens()) {
					token = st.nextToken().trim();
	
					if (token.startsWith(UTC_OFFSET)) {
						this.UTCOffset = Integer.parseInt(token.substring(UTC_OFFSET.length()));
	
						continue;
					}
	
					if (token.startsWith(SITE_ID)) {
						this.siteID = "Site-Id: " + token.substring(SITE_ID.length());
					}
				}
			}

			Option<Throttler> throttler = throttleCpu.map(Throttler.newThrottler);
			
			do {
				for(Throttler t : throttler) {
					t.sleepIfNeeded();
				}
				
				try {
					// The same ImageBuffer object is cleaned and refilled on every pass, so each
					// frame enqueued below is the same instance that the next pass overwrites.
					ImageBuffer buffer = grabBuffer();
					buffer.clean();
					// readSeparator must run first because it sets datatype, channel, dataLength
					// and mimeType, which readData and rebuildData depend on.
					readSeparator();
	
					// readData returns false when processing has stopped or when the declared
					// payload did not fit and was skipped; in either case the frame is not rebuilt
					// or tagged.
					if ( readData(buffer) ) {
						// For non-binary streams rebuildData returns at once and datatype keeps
						// its default of 0, which equals DATA_JPEG, so multipart and single-body
						// frames still go through the tagging case below.
						rebuildData(buffer);
	
						switch (this.datatype) {
						case DATA_AUDIO_ADPCM:
						case DATA_AUDIO_ADPCM_MINIMAL:
						case DATA_JFIF:
						case DATA_JPEG:
						case DATA_MPEG4I:
						case DATA_MPEG4P:
						case DATA_MPEG4_MINIMAL:
						case DATA_H264I:
						case DATA_H264P:
							
							Host host = getHost();
							buffer.setHost(host);
							buffer.setMIMEType(this.mimeType);
							
							// Channel remapping applies only to audio on a nonzero channel when
							// the host's audio-feature value is absent or 1. For example, with an
							// association entry 0→2, channel 3 is looked up as physical 2, gives
							// logical 1, and is then stored as physical 1 + (1−1)×2 = 1.
							if ((this.channel != 0)
									&& (host.getHostData().getAudioFeatures().orSome(1) == 1)
									&& ((this.datatype == DATA_AUDIO_ADPCM) || (this.datatype == DATA_AUDIO_ADPCM_MINIMAL))) {
								Option<Integer> integerOption = physicalToLogical(this.channel);
								
								if ( integerOption.isSome() ) {
									buffer.setChannel(hardcodedLogicalToPhysical(integerOption.some()));
								} else {
									buffer.setChannel(this.channel);
								}
							} else {
								buffer.setChannel(this.channel);
							}
							
							buffer.setGenericVideoHeader(this.videoHeader);
							buffer.setDataLength(this.dataLength);
	
							// Audio buffers never receive a comment; any other frame whose comment
							// was not found is only logged at debug level.
							if (this.datatype == DATA_AUDIO_ADPCM || this.datatype == DATA_AUDIO_ADPCM_MINIMAL) {
	
							} else if ( this.comment != null ) {
								buffer.setComment(this.comment);
							} else {
								if ( log.isDebugEnabled() ) {
									log.debug("Comment has not been extracted for buffer:"+buffer);
								}
							}
							
							checkForKeyFrame(buffer);
							
							break;
							
						case DATA_INFO_MESSAGE:
						default:
							break;
	
						}
					}
					// Only pass the buffer on once its MIME type has been set.
					if ( buffer.getMIMEType() != null ) {
						// nextStage is an Option, so this loop runs at most once, and only when a
						// stage is configured.
						for    ( PipelineStage stage : nextStage ) {
							stage.enqueue(buffer);
						}
					}
				} catch ( InterruptedException ex ) {
					// Each of these exceptions ends the loop. EOFException is caught before the
					// general IOException, so a plain end of stream does not set timedOut, while
					// any other I/O failure, or a socket timeout, does.
					this.continueProcessing = false;
				} catch (SocketTimeoutException ex) {
					timedOut = true;
					this.continueProcessing = false;
				} catch ( EOFException ex ) {
					this.continueProcessing = false;
				} catch ( IOException ex ) {
					timedOut = true;
					this.continueProcessing = false;
				} catch ( StopPipelineException e ) {
					this.continueProcessing = false;
				}
			} while (this.continueProcessing);
		} catch (SocketTimeoutException ex) {
			timedOut = true;
		} catch (SocketException ex) {
			timedOut = true;
		} catch (SSLException e) {
			timedOut = true;
			e.printStackTrace();
		} catch (IOException ex) {
			ex.printStackTrace();
		} finally {
			// The connection is closed on every exit path, even when only the opening of the
			// stream failed.
			this.http.disconnect();
			
		}

		NetworkPipeline pipeline = this.pipeline;
		if ( pipeline != null ) {
			// Reason 1 is sent for a counted timeout and 8 for any other end. No event is sent if
			// close() has already cleared the pipeline.
			int reason = isTimedOut() ? 1 : 8;
			pipeline.fireHttpConnectionEvent(new HttpConnectionEvent(this.http.getURL(), reason));
		}
	}
	
	/**
	 * Maps a 1-based logical channel n to 1 + 2(n−1), so 1→1, 2→3 and 3→5.
	 */
	private static int hardcodedLogicalToPhysical(int logicalChannel) {
		return (1 + ((logicalChannel - 1) * 2));
	}

	/**
	 * Uses only the first map of the host's audio associations, whose values are compared with the
	 * 1-based physical channel minus one. A matching key is returned plus one. An existing map
	 * with no match throws IllegalArgumentException, and the message shows the decremented number.
	 * If the host has no map, the result is none and the caller keeps the channel unchanged.
	 */
	private Option<Integer> physicalToLogical (int physicalChannel) {
		Iterator iterator = HostData.getHostData(http.getURL().getHostAsHost()).getAudioAssociationMap().iterator();
		Map<Integer, Integer> map;
		if(iterator.hasNext()) {
			map = (Map<Integer, Integer>) iterator.next();
			physicalChannel--;
			for ( Map.Entry<Integer, Integer> logicalPhysical : map.entrySet() ) {
				if (logicalPhysical.getValue() == physicalChannel) {
					return Option.some(logicalPhysical.getKey() + 1);
				}
			}
			throw new IllegalArgumentException("Asking to map the physical channel "+physicalChannel+" to a logical channel but no such mapping is known.");
		} else {
			return Option.none();
		}
	}

	/**
	 * Builds the host key from the URL, adding ":port" only when a port other than 80 is given;
	 * for example, port 8080 gives "host:8080", while port 80 or no port gives just "host".
	 */
	private Host getHost() {
		StringBuilder stringBuilder = new StringBuilder();
		
		stringBuilder.append(http.getURL().getHost());
		int port = http.getURL().getPort();
		if (port != -1 && port != 80) {
			stringBuilder.append(':');
			stringBuilder.append(String.valueOf(port));
		}
		
		return Hosts.fromString(stringBuilder.toString());
	}
	
	/**
	 * The buffer reused for every frame read.
	 */
	private final ImageBuffer buffer = new ImageBuffer();
	
	/**
	 * Returns the reusable ImageBuffer.
	 * 
	 */
	private ImageBuffer grabBuffer() throws InterruptedException  {
		// Always returns the single field instance, so every frame shares one buffer.
		return buffer;
	}
	
	/**
	 * Returns the oldest key frame timestamp seen across all channels, or 0 if none.
	 */
	int getOldestKeyFrameTimestamp() {
		// Zero serves both as the empty result and as the "nothing chosen yet" marker. For
		// example, entries {1:500, 2:300} give 300, and an empty map gives 0.
		int oldestTimestamp = 0;
		
		for (Map.Entry<Integer, Integer> entry : keyFrameTimestamps.entrySet()) {
			if (oldestTimestamp == 0 || entry.getValue() < oldestTimestamp) {
				oldestTimestamp = entry.getValue();
			}
		}
		
		return oldestTimestamp;
	}
	
	private void checkForKeyFrame(ImageBuffer buffer) {
		if ((buffer.getMIMEType().startsWith("image/jpeg") || buffer.getMIMEType().startsWith("image/admp4i"))
				&& buffer.getComment() != null) {
			CommentEvent commentEvent = new CommentEvent(this, buffer.getComment(), getHost());
			
			for ( int time : commentEvent.getJulianTimeAsInt() ) {
				keyFrameTimestamps.put(buffer.getChannel(), time);
			}
		}
	}
	
	/**
	 * Reads a BMP image.
	 * @param buffer The buffer to hold the image.
	 * @throws IOException If there is a problem reading the stream.
	 */
	private void readBMPData(ImageBuffer buffer) throws IOException {
		// read the first two bytes
		int byte1 = this.input.readUnsignedByte();
		// The two bytes are read before the termination check, so a stopped reader still consumes
		// them.
		int byte2 = this.input.readUnsignedByte();
		byte[] dataBuffer = buffer.getData();
		int i, length = 0;

		// check for process termination
		if (!this.continueProcessing) {
			return;
		}
		
		// read until header found
		while ((byte1 != 0x42) || (byte2 != 0x4D)) {
			byte1 = byte2;
			byte2 = this.input.readUnsignedByte();
		}

		// read the header
		this.dataLength = 0;
		dataBuffer[this.dataLength++] = (byte) byte1;
		dataBuffer[this.dataLength++] = (byte) byte2;

		for (i = 0; i < 4; i++) {
			byte2 = this.input.readUnsignedByte();
			dataBuffer[this.dataLength++] = (byte) byte2;
			// The four bytes after the signature form a little-endian size: 36 00 01 00 gives 0x36
			// + (0x01 << 16) = 65590. If the top byte is 0x80 or more, the shift makes the sum
			// negative, which the next check rejects.
			length += (byte2 << (i * 8));
		}

		// The size counts the whole file, including the six header bytes already stored, so any
		// value below 6 is rejected.
		if (length < 6) {
			throw new IOException(ERROR_DATALENGTH_CANNOT_BE_NEGATIVE);
		}
		if (length > dataBuffer.length) {
			throw new IOException(ERROR_DATALENGTH_TOO_BIG_FOR_BUFFER);
		}

		// Fills the rest of the image after the six stored bytes; readFully throws EOFException if
		// the stream ends first.
		this.input.readFully(dataBuffer, 6, length - 6);

		this.dataLength = length;
	}

	/**
	 * Skips lines until one starts with "Content-type: " or ends with "text/plain", then expects a
	 * Content-length line, a blank line and exactly that many bytes of UTF-8 text. If the
	 * Content-length line is missing, comment stays null.
	 */
	private void readCommentText() throws IOException {
		String line;

		do {
			line = readLine();
		} while (line != null && !line.startsWith(MIME_CONTENT_TYPE) && !line.endsWith(MIME_TEXT));

		// read the comment.
		line = readLine();

		if (line != null && line.startsWith(MIME_CONTENT_LENGTH)) {
			int commentLength = Integer.parseInt(line.substring(MIME_CONTENT_LENGTH.length(), line.length()));
			if (commentLength < 0) {
				throw new IOException(ERROR_DATALENGTH_CANNOT_BE_NEGATIVE);
			}
			// skip past the blank line that should be between the header and
			// the comment
			readLine();
			// now that we know what length the comment is, we can read the
			// bytes in
			byte[] rawData = readBytes(commentLength);
			comment = new String(rawData, "UTF-8");
		}
	}

	/**
	 * Reads exactly length bytes in 8192-byte chunks; for example, 20000 is read as 8192, 8192 and
	 * 3616. The output starts at no more than one chunk, so a large declared length does not
	 * reserve memory up front, and a length of zero returns an empty array.
	 */
	private byte[] readBytes(int length) throws IOException {
		byte[] chunk = new byte[8192];
		ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(length, chunk.length));
		int remaining = length;
		while (remaining > 0) {
			int count = Math.min(remaining, chunk.length);
			this.input.readFully(chunk, 0, count);
			out.write(chunk, 0, count);
			remaining -= count;
		}
		return out.toByteArray();
	}
	
	/**
	 * Reads the data.
	 * @param buffer The download buffer.
	 * @throws IOException If there is a problem reading the stream.
	 */
	private boolean readData(ImageBuffer buffer) throws IOException {
		// comment is cleared before each frame so that a frame without one cannot inherit the
		// previous frame's comment.
		if (!this.continueProcessing) {
			return false;
		} else {
			this.comment = null;
		}
		
		boolean retBool = true;
		
		try {
			if (this.dataLength < 0) {
				MineRioLog.logError(ImageReaderThread.class, ERROR_DATALENGTH_CANNOT_BE_NEGATIVE, Integer.valueOf(this.dataLength));
				throw new IOException(ERROR_DATALENGTH_CANNOT_BE_NEGATIVE);
			}
			else if ( this.dataLength > 0 ) {
				buffer.ensureCapacity(this.dataLength);
			}
			 else {
				 // With no declared length, 2 MiB is reserved for the JPEG or BMP marker scans,
				 // which throw once data would exceed the buffer.
				 buffer.ensureCapacity(2*1024*1024);
			 }
		} catch (IllegalArgumentException e) {
			// ensureCapacity's IllegalArgumentException is taken to mean the frame is too big: the
			// declared bytes are skipped, but the frame is still processed and false is returned.
			MineRioLog.logError(ImageReaderThread.class, ERROR_DATALENGTH_TOO_BIG_FOR_BUFFER, Integer.valueOf(this.dataLength));
			retBool = false;
			this.input.skipBytes(this.dataLength);
		}
		
		if ( this.dataLength > 0 ) {
			if (buffer.getData() != null) {
				if (buffer.getData().length >= this.dataLength) {
					// A single read may return fewer bytes than asked for, so reading repeats
					// until dataLength bytes have arrived or the stream ends. On end of stream,
					// the reader is marked timed out and stopped.
					int bytesRead = this.input.read(buffer.getData(), 0, this.dataLength);
					int totalBytesRead = 0;
	
					totalBytesRead += bytesRead;
	
					while (bytesRead != -1 && totalBytesRead < this.dataLength) {
						bytesRead = this.input.read(buffer.getData(), totalBytesRead, this.dataLength - totalBytesRead);
						totalBytesRead += bytesRead;
					}
					
					if (bytesRead < 0) {
						timedOut = true;
						this.continueProcessing = false;
					}
				} else {
					System.err.println("ImageReaderThread: buffer size too small for data. [b:" + buffer.getData().length + "][d:" + this.dataLength + ']');
				}
			} else {
				System.err.println("ImageReaderThread: buffer.getData() is returning null!");
			}
		} else if (this.mimeType.startsWith("image/jpeg")) {
			readJPEGData(buffer);
		} else if (this.mimeType.startsWith("image/bmp")) {
			readBMPData(buffer);
		} 

		// For prefixed MPEG4 data, adjust the MIME type to reflect whether
		// the frame is an I or P frame, then read the comment that follows.
		if (this.mimeType.startsWith("image/admp4")) {
			String originalMimeType = this.mimeType;
			String originalMimeSuffix = "";

			int suffixStartPosition = originalMimeType.indexOf(';');
			if ( suffixStartPosition > -1 ) {
				originalMimeSuffix = originalMimeType.substring(suffixStartPosition);
			}
			this.mimeType = isIFrame(buffer.getData()) ? "image/admp4i" + originalMimeSuffix : "image/admp4p" + originalMimeSuffix;
			this.readCommentText();
		} else if (this.mimeType.startsWith("image/adh264")) {
			this.readCommentText();
		} else if (this.mimeType.startsWith("image/jpeg")) {
			this.comment = CommentEvent.extractCommentFromJPEGData(buffer.getData());
		}
		
		if (this.comment != null) {
			CommentEvent commentEvent = new CommentEvent(this, this.comment, getHost());
			// A comment replaces the channel that came from the separator with the number inside
			// the comment.
			this.channel = Integer.parseInt(commentEvent.getNumber());
		}
		
		return retBool;
	}
	
	/**
	 * Reads a JPEG image.
	 * @param buffer The buffer to hold the image.
	 * @throws IOException If there is a problem reading the stream.
	 */
	private void readJPEGData(ImageBuffer buffer)  throws IOException {
		// read the first two bytes
		int byte1 = this.input.readUnsignedByte();
		// As in readBMPData, the first two bytes are consumed before the termination check.
		int byte2 = this.input.readUnsignedByte();
		byte[] dataBuffer = buffer.getData();

		// check for process termination
		if (!this.continueProcessing) {
			return;
		}

		// read until start of image marker found
		while ((byte1 != 0xFF) || (byte2 != 0xD8)) {
			byte1 = byte2;
			byte2 = this.input.readUnsignedByte();
		}

		// read up to the end of image marker
		this.dataLength = 0;

		while ((byte1 != 0xFF) || (byte2 != 0xD9)) {
			// Stops two bytes short of the end so the end-of-image marker written after the loop
			// always fits.
			if (this.dataLength >= dataBuffer.length - 2) {
				throw new IOException(ERROR_DATALENGTH_TOO_BIG_FOR_BUFFER);
			}
			dataBuffer[this.dataLength++] = (byte) byte1;
			byte1 = byte2;
			byte2 = this.input.readUnsignedByte();
		}

		// The end-of-image marker is stored too, so a stream "xx FF D8 … FF D9" fills the buffer
		// from FF D8 through FF D9 with dataLength counting both markers.
		dataBuffer[this.dataLength++] = (byte) byte1;
		dataBuffer[this.dataLength++] = (byte) byte2;
	}
	
	/**
	 * Returns the text before CR LF, with the CR LF dropped and each byte turned into one char. A
	 * bare "\r\n" gives "". The end of the stream ends the line through readUnsignedByte's
	 * EOFException.
	 */
	private String readLine() throws IOException {
		StringBuffer lineBuffer = new StringBuffer(256);
		int byte1 = this.input.readUnsignedByte();
		int byte2 = this.input.readUnsignedByte();
		boolean longLine = false;

		do {	
			if ((byte1 == '\r') && (byte2 == '\n')) {
				return lineBuffer.toString();
			}

			// Warns only once per line, after it passes 1000 characters, and shows the first 200
			// of them.
			if (lineBuffer.length() > 1000 && !longLine) {
				longLine = true;
			
				log.warn("Long line found, usually indicates corrupt data.  First 200 characters:" + lineBuffer.substring(0, 200));
			}
			
			lineBuffer.append((char) byte1);
			byte1 = byte2;
			byte2 = this.input.readUnsignedByte();
		} while (byte2 >= 0);

		throw new IOException("InputStream closure has gone undetected");
	}
	
	/**
	 * Reads the separator information at the beginning of a stream.
	 * @throws IOException If a reading error occurs.
	 */
	private void readSeparator() throws IOException {
		String line;
		boolean validContentTypeFound = false;

		if (!this.continueProcessing)
			return;

		// Each binary record starts with a 1-byte type, a 1-byte channel stored plus one, and a
		// 4-byte big-endian payload length.
		if (this.binaryStream) {
			this.datatype = this.input.readByte();
			this.channel = 1 + this.input.readByte();

			this.dataLength = this.input.readInt();
			this.mimeType = MIME_ADH_BINARY;
		} else if (this.http.getContentType().startsWith(MIME_MULTIPART)) {
			line = readLine();
			// After a part with an unknown type, its Content-length and blank line are read, and
			// the search for the next Content-type line goes on from the lines that follow.
			while ( ! validContentTypeFound ) {
				// skip the boundary and any other lines until a content type is found
				while ( ! line.startsWith(MIME_CONTENT_TYPE)) {
					line = readLine();
				}
				
				line = line.substring(MIME_CONTENT_TYPE.length());
	
				// Unknown MIME types are skipped and the search continues with the next part
				if (line.startsWith("image/jpeg")	||
					line.startsWith("image/bmp")	||
					line.startsWith("image/admp4")||
					line.startsWith("audio/adpcm")||
					line.startsWith("data/layout")	||
					line.startsWith("image/adh264")) {
					this.mimeType = line;
					validContentTypeFound = true;
				} else {
					log.warn("Unknown MIME type: " + line);
				}
				
				// Read Content-length:
				line = readLine();
				if ((line != null) && line.startsWith(MIME_CONTENT_LENGTH)) {
					// A part with no Content-length line gets length 0, so readData falls back to
					// scanning for markers.
					this.dataLength = Integer.parseInt( line.substring(MIME_CONTENT_LENGTH.length(), line.length()));
					readLine(); // skip past blank line
				} else {
					this.dataLength = 0;
				}
			}
		} else {
			// A body that is not multipart is read as a single frame using the response's own
			// content type and length; a length that is zero or negative becomes 0.
			this.mimeType = this.http.getContentType();
			if ( this.http.getContentLength() > 0 ) {
				this.dataLength = this.http.getContentLength();
			} else {
				this.dataLength = 0;
			}
		}
	}
	
	/**
	 * Extracts the target image dimensions from the IMAGESIZE entry of a
	 * message and copies them to the buffer.
	 * @param buffer the image buffer to set the target dimensions on
	 * @param comment the text to look through.
	 */
	private static void setBufferTargetDimensions(ImageBuffer buffer, String comment) {
		// Expects a form like "IMAGESIZE 0:640,480;", which sets 640 pixels and 480 lines, taking
		// the text between the tag and the next ';'. With no tag, the defaults are 4 and 3. It is
		// called only inside an INFO-level check, so these targets are set only when INFO logging
		// is on.
		int ii = comment.indexOf(IMAGE_SIZE);
		int ij = comment.indexOf(HEADER_TOKEN, ii);
			
		if (ii != -1) {
			String dimensions = comment.substring(ii + IMAGE_SIZE.length(), ij).trim();
			
			String[] dim1 = dimensions.split(":");
			String[] dim2 = dim1[1].split(",");
		
			try {
				buffer.setTargetPixels(Integer.parseInt(dim2[0]));
				buffer.setTargetLines (Integer.parseInt(dim2[1]));
			} catch (NumberFormatException ex) {
				log.error("Image dimension parse error: " + ex);
			}
		} else {
			buffer.setTargetPixels(4);
			buffer.setTargetLines (3);
		}
	}
	
	/**
	 * Stuff the data into the buffer.
	 */
	private void rebuildData(ImageBuffer buffer) throws IOException {
		StringBuffer sb = new StringBuffer();
		
		// Multipart and single-body streams already hold plain media, so only binary records need
		// unpacking.
		if (!this.binaryStream) {
			return;
		}
		
		DataInputStream data;
		int audioMode;
		double bytesPerMillisecond;
		long julianTimeInMillis;
		
		switch (this.datatype) {
		case DATA_JPEG:
				data = new DataInputStream(new ByteArrayInputStream(buffer.getData(), 0, this.dataLength));
				this.videoHeader.readFrom(data);
				this.comment = new String(this.videoHeader.getComment(), "UTF-8");
				byte[] jpegData = this.videoHeader.getJPEGData();
				// For a full JPEG header, the camera number in the header replaces the channel
				// read from the separator.
				this.channel = this.videoHeader.getCamera();
				this.dataLength = jpegData.length;
				buffer.copyDataFrom(jpegData, this.dataLength);
				this.mimeType = "image/jpeg";
				updatePresentationTimestamps(buffer, this.videoHeader.getJulianTimeInMillis());
				break;

		case DATA_AUDIO_ADPCM:
				data = new DataInputStream(new ByteArrayInputStream(buffer.getData(), 0, this.dataLength));
				this.audioHeader.readFrom(data);
	
				this.dataLength = this.audioHeader.getSizeOfAudioData();
				buffer.copyDataFrom(this.audioHeader.getAudioData(), this.dataLength);
				audioMode = this.audioHeader.getMode();

				this.channel = this.audioHeader.getChannel();

				bytesPerMillisecond = getBytesPerMillisecond(audioMode);
				// The header time is moved back by the length of the audio block. For example, 800
				// bytes in mode 5 (4 bytes per ms) start 200 ms earlier.
				julianTimeInMillis = audioHeader.getJulianTimeInMillis() - Math.round(this.dataLength / bytesPerMillisecond);
				
				updatePresentationTimestamps(buffer, julianTimeInMillis);
				
				sb.append("audio/adpcm");
				sb.append("; rate=");
				sb.append(getSampleRate(audioMode));
				this.mimeType = sb.toString();
		
				break;
		
		case DATA_JFIF:
				this.mimeType = "image/jpeg";
				// JFIF payloads already are JPEG data; each comment event found sets channel,
				// comment and the timestamp from its time values.
				for ( CommentEvent ce : CommentEvent.extractCommentFromJPEGData(this, buffer.getData(), getHost())) {
					this.channel = Integer.parseInt(ce.getNumber());
					this.comment = ce.getComment();
					for ( long l : ce.getJulianTimeAsLong()) {
						updatePresentationTimestamps(buffer, l);
					}
				}
				break;

		case DATA_MPEG4I:
		case DATA_MPEG4P:
		case DATA_H264I:
		case DATA_H264P:
		case DATA_MPEG4_MINIMAL:

				data = new DataInputStream(new ByteArrayInputStream(buffer.getData(), 0, this.dataLength));
				
				// A minimal record has no full header, so one is built: the channel from the
				// separator, 4 bytes of seconds, 2 bytes of milliseconds, the UTC settings from
				// the content type, and the remaining dataLength − 6 bytes as image data.
				if (this.datatype == DATA_MPEG4_MINIMAL) {
					this.videoHeader.setCamera(this.channel);
					updateCameraTitle(this.videoHeader);
					this.videoHeader.setSeconds(data.readInt());
					this.videoHeader.setMilliSeconds(data.readShort());
					
					// A minimal header implicitly uses the UTC timebase
					System.arraycopy("UTC\0".getBytes(), 0, this.videoHeader.getLocale(), 0, 4);
					
					// It also uses the UTC offset parsed from the content-type
					this.videoHeader.setUTCOffset(this.UTCOffset);
					
					// If we have a stored SITE_ID, pass it on too
					if ( this.siteID != null ) {
						this.videoHeader.setCommentData(this.siteID);
					} else {
						this.videoHeader.setCommentData("");
					}
					byte[] imageData = new byte[this.dataLength - 6];
					data.readFully(imageData);
					this.videoHeader.setImageData(imageData);
				} else {
					this.videoHeader.readFrom(data);
				}
	
				try {
					this.comment = new String(videoHeader.getComment(), "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				this.dataLength = this.videoHeader.getSizeOfImageData();
				buffer.copyDataFrom(this.videoHeader.getImageData(), this.dataLength);

				updatePresentationTimestamps(buffer, videoHeader.getJulianTimeInMillis());
				
				// Map the data type to its MIME type; minimal MPEG4 frames are
				// classified by inspecting the picture type after the VOP start code
				
				Map<Integer, String> mimeTypes = new HashMap<Integer, String>() {{
					put(DATA_MPEG4I, "image/admp4i");
					put(DATA_MPEG4P, "image/admp4p");
					put(DATA_H264I, "image/adh264i");
					put(DATA_H264P, "image/adh264p");
				}};
				// Types missing from the map resolve to null; of the types in this case that is
				// only DATA_MPEG4_MINIMAL, which is then classified with isIFrame.
				this.mimeType = mimeTypes.get(this.datatype);
				
				if (this.mimeType == null) {
					this.mimeType = isIFrame(buffer.getData()) ? "image/admp4i" : "image/admp4p";
				}
				break;
		case DATA_AUDIO_ADPCM_MINIMAL:
			// for minimal messages, the audio mode is at offset 7 and the
			// audio data starts at offset 8
			audioMode = buffer.getData()[7];

			// Shift the data down by 8 bytes
			System.arraycopy(buffer.getData(), 8, buffer.getData(), 0, this.dataLength - 8);

			// Fix the data length
			this.dataLength -= 8;
		
			// Minimal audio gets no presentation timestamp and no header; for example, a 408-byte
			// record leaves 400 bytes of audio and MIME "audio/adpcm; rate=8000" for mode 5.
			sb.append("audio/adpcm");
			sb.append("; rate=");
			sb.append(getSampleRate(audioMode));
			this.mimeType = sb.toString();
			break;
			
		case DATA_INFO_MESSAGE: {
				StringBuilder stringBuilder = new StringBuilder();
				
				stringBuilder.append(INFO_MESSAGE_RECEIVED);
				stringBuilder.append(INFO_MESSAGE_HOST);
				stringBuilder.append(http.getURL().getHost());
				stringBuilder.append(SPACE);
				stringBuilder.append(INFO_MESSAGE_CHANNEL);
				stringBuilder.append(this.channel);
				stringBuilder.append(NEWLINE);
				stringBuilder.append(TAB);
	
				// The first payload byte holds the message type; only type 0 is decoded, as text
				// starting at the second byte.
				int infoMessageType = buffer.getData()[0];
				
				switch (infoMessageType) {
				case INFO_MESSAGE_TYPE_TEXT_LITERAL:
					if (log.isEnabledFor(Level.INFO)) {
						stringBuilder.append(INFO_MESSAGE);
						stringBuilder.append(new String(buffer.getData(), 1, this.dataLength - 1));
						
						String comment = stringBuilder.toString(); 
						setBufferTargetDimensions(buffer, comment);
						log.info(comment);
					}
					
					break;
				default:
					if (log.isEnabledFor(Level.INFO)) {
						stringBuilder.append(INFO_MESSAGE_UNKNOWN_TYPE);
						stringBuilder.append(infoMessageType);
						log.info(stringBuilder.toString());
					}
					
					break;
				}
				
				stringBuilder.setLength(0);
				break;
		}
		
		default:
	
			if (log.isEnabledFor(Level.WARN)) {
				StringBuilder stringBuilder = new StringBuilder();
				
				stringBuilder.append(LOG_UNRECOGNIZED_DATA_TYPE);
				stringBuilder.append(this.datatype);
				stringBuilder.append(LOG_BY_THIS_CLASS);
				log.warn(stringBuilder.toString());
				stringBuilder.setLength(0);
	
			}
		}
	}
	

	
	private static void updateCameraTitle(GenericVideoHeader videoHeader) {
		videoHeader.setTitle("Camera " + videoHeader.getCamera());
	}
	

	static private boolean isIFrame(byte[] data) {
		boolean iFrame = false;

		if (data != null) {
			byte[] startCode = new byte[4];
			int pos = 0;
			
			boolean foundVOP = false;
			// The bound pos + 4 < length also ensures the byte after a matched code exists.
			while (!foundVOP && pos + 4 < data.length) {
				System.arraycopy(data, pos, startCode, 0, 4);
				if ( Arrays.equals(startCode, MPEG4_VOP_START) ) {
					foundVOP = true;
				}
				++pos;
			}
			pos += 3;
			if ( foundVOP ) {
				// Want to get the first 2 bits of the following byte
				int pictureType = (data[pos] >> 6) & 0xFF;
				
				if (pictureType == 0) {
					iFrame = true;
				}
			} else {
				log.error("Unable to locate MPEG4 VOP start code, cannot tell if I-Frame");
			}
		}
		
		return iFrame;
	}
	
	private void updatePresentationTimestamps(ImageBuffer buffer,
			long julianTimeInMillis) {
		// The first timestamp seen becomes time zero. For example, 1000000 then 1000040 give 0 and
		// 40. A first value of 0 leaves the offset unset, so the next value becomes the zero
		// point.
		if (presentationOffset == 0) {
			presentationOffset = julianTimeInMillis;
		}
		
		buffer.setPresentationTimestamp(julianTimeInMillis - presentationOffset);
	}

	/**
	 * Each listed value equals the sample rate from getSampleRate divided by 2000, i.e. half a
	 * byte per sample: 44100 gives 22.05. Unknown modes use the same defaults as getSampleRate, 4
	 * and 8000.
	 */
	private static double getBytesPerMillisecond(int audioMode) {
		// Bytes per second, translated to bytes per millisecond
		double bytesPerMillisecond = 0;
		
		switch(audioMode) {
			case 5:
					bytesPerMillisecond = 4;
					break;
			case 6:
					bytesPerMillisecond = 8;
					break;
			case 16:
					bytesPerMillisecond = 5.5125;
					break;
			case 17:
					bytesPerMillisecond = 11.025;
					break;
			case 96:
					bytesPerMillisecond = 16;
					break;
			case 97:
					bytesPerMillisecond = 22.05;
					break;
			case 98:
					bytesPerMillisecond = 24;
					break;
			default:
					// Unknown
					bytesPerMillisecond = 4;
					break;
		}
		
		return bytesPerMillisecond;
	}
	
	/**
	 * Only rebuildData uses this, to build the "; rate=" part of the audio MIME type for both
	 * audio cases.
	 */
	private static int getSampleRate(int audioMode) {
		int sampleRate = 0;
		
		switch(audioMode) {
			case 5:
					sampleRate = 8000;
					break;
			case 6:
					sampleRate = 16000;
					break;
			case 16:
					sampleRate = 11025;
					break;
			case 17:
					sampleRate = 22050;
					break;
			case 96:
					sampleRate = 32000;
					break;
			case 97:
					sampleRate = 44100;
					break;
			case 98:
					sampleRate = 48000;
					break;
			default:
					// Unknown
					sampleRate = 8000;
					break;
		}
		
		return sampleRate;
	}
	
}
