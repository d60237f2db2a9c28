/*
 * Streams one replay session from a master index to a client socket as an HTTP
 * multipart/x-mixed-replace push of video, layout, comment-text and audio parts. startServerPush
 * writes the response header and then starts the VideoTask and the AudioTask, whichever exist,
 * each on its own thread in the given group. Both tasks write to one shared buffered stream, and
 * every part is written while synchronized on that stream so parts from the two threads never
 * interleave. lock and unlock give one request at a time use of the context; the video task's run
 * ends by closing the stream, stopping the audio loop and calling unlock, whose last-used stamp
 * lets a later request with start time -1 resume from the last image served.
 */
package uk.org.minerio.replayserver;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;
import java.util.LinkedList;

import uk.org.minerio.io.file.AudioData;
import uk.org.minerio.io.file.Data;
import uk.org.minerio.io.file.GenericVideoHeader;
import uk.org.minerio.io.file.JPEGVideoLogData;
import uk.org.minerio.io.file.MPEG4VideoData;
import uk.org.minerio.io.file.MPEG4VideoLogData;
import uk.org.minerio.io.file.MasterIndexFile;
import uk.org.minerio.io.file.PartitionFile;
import uk.org.minerio.util.ADPCMCodec;
import uk.org.minerio.util.TimingContext;

final class ReplayContext {
	/**
	 * Replay modes for createVideoTask: RWND walks the index backwards, STOP limits the task to
	 * one round of fields, and PLAY widens the selected data types once the start record is found.
	 */
	static final int MODE_PLAY = 0;

	static final int MODE_FFWD = 1;

	static final int MODE_RWND = 2;

	static final int MODE_STOP = 3;

	final MasterIndexFile masterIndex;

	/**
	 * Guarded by this object's monitor; true while a request holds the context.
	 */
	private boolean locked;

	/**
	 * True while a thread is blocked in lock, readable through hasPendingRequest before the
	 * context is free.
	 */
	private boolean pendingRequest;

	private final int contextID;

	/**
	 * Zero until the first unlock; VideoTask reads zero as a fresh context when no start time is
	 * given.
	 */
	private long lastUsed;

	private VideoTask videoTask;

	private AudioTask audioTask;

	private DataOutputStream out;

	/**
	 * Written by pushImage after each part and read back by the next VideoTask as its resume
	 * point.
	 */
	private long timestampOfLastImageServed;

	/**
	 * Created by the AudioTask constructor; pushData uses it to turn PCM audio into ADPCM.
	 */
	private ADPCMCodec audioCodec;

	private final ReplayServerThread server;

	ReplayContext(ReplayServerThread server, MasterIndexFile masterIndex,
			int contextID) {
		this.masterIndex = masterIndex;
		this.contextID = contextID;
		this.server = server;
	}

	int getID() {
		return contextID;
	}

	boolean isLocked() {
		return locked;
	}

	boolean hasPendingRequest() {
		return pendingRequest;
	}

	long getLastUsedTimestamp() {
		return lastUsed;
	}
	
	long getTimestampOfLastImageServed() {
		return timestampOfLastImageServed;
	}

	/**
	 * Replaces any earlier video task; nothing runs until startServerPush, and the constructor
	 * reads lastUsed and the last served timestamp at creation time.
	 */
	void createVideoTask(long startTime, boolean localTime, long cameraMask,
			int mode, int timeStep, int timeFrame, int imageCount,
			boolean pframes, Pace pace) {
		videoTask = new VideoTask(startTime, localTime, cameraMask,
                    mode, timeStep, timeFrame, imageCount,
                    pframes, pace);
	}

	void createAudioTask(long startTime, boolean localTime, int sensor,
			long cameramask, long audmask) {
		audioTask = new AudioTask(startTime, localTime, sensor, cameramask, audmask);
	}

	/**
	 * On an IOException the trace is printed and neither task is started.
	 */
	void startServerPush(Socket requestSocket, ThreadGroup threadGroup) {
		try {
			out = new DataOutputStream(new BufferedOutputStream(requestSocket
					.getOutputStream()));
			// Written before the task threads start so it precedes every part on the stream.
			writeMIMEMultipartHeader();

			if (videoTask != null)
				new Thread(threadGroup, videoTask).start();
			if (audioTask != null)
				new Thread(threadGroup, audioTask).start();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Blocks until no other holder remains; an interrupt during the wait is remembered and
	 * re-asserted afterwards, so the method returns holding the context with the thread's
	 * interrupt flag set.
	 */
	synchronized void lock() {
		pendingRequest = true;
		boolean interrupted = false;
		while (locked) {
			try {
				wait();
			} catch (InterruptedException ex) {
				ex.printStackTrace();
				interrupted = true;
			}
		}
		if (interrupted)
			Thread.currentThread().interrupt();
		locked = true;
		pendingRequest = false;
	}

	/**
	 * The last-used time is stamped before release; notifyAll wakes every waiter, each rechecks
	 * locked in its loop and only one gets through.
	 */
	synchronized void unlock() {
		lastUsed = System.currentTimeMillis();
		locked = false;
		notifyAll();
	}

	/**
	 * Each later part opens with two dashes plus this same boundary text, so the boundary here and
	 * in the part writers must stay identical.
	 */
	private void writeMIMEMultipartHeader() throws IOException {
		synchronized (out) {
			out.writeBytes("HTTP/1.0 200 Document follows");
			out.writeBytes("\r\n");
			out.writeBytes("Server: ADH-Web");
			out.writeBytes("\r\n");
			out.writeBytes("Content-type: ");
			out.writeBytes("multipart/x-mixed-replace;boundary=0plm(Micro-Web:Server-Push:Boundary-String)1qaz");
			out.writeBytes("\r\n");
			out.writeBytes("\r\n");
			out.writeBytes("\r\n");
		}
	}

	/**
	 * Writes one part's headers and body; the caller must already have written the boundary line
	 * and hold the stream's lock, which is reentrant here.
	 */
	private void pushData(Data data) throws IOException {
		byte[] b = data.getData();
		// A null payload returns before any byte is written, so no headers, body or flush go out.
		if (b == null)
			return;

		synchronized (out) {
			out.writeBytes("HTTP/1.0 200 Document follows");
			out.writeBytes("\r\n");
			out.writeBytes("Server: ADH-Web");
			out.writeBytes("\r\n");
			out.writeBytes("Content-type: ");

			// JPEG is matched by equality first; the later branches test type bits, so a type goes
			// to the first branch whose test matches.
			if (data.getType() == PartitionFile.DATATYPE_VIDEO_JPEG) {
				out.writeBytes("image/jpeg");
				out.writeBytes("\r\n");
			} else if ((data.getType() & PartitionFile.DATATYPE_VIDEO_MPEG4) != 0) {
				if (data.getHeader().isSome()) {
                    if (data.getHeader().some().getVideoFormat()
                            == GenericVideoHeader.VideoFormat.H264_I_FRAME) {
					    out.writeBytes("image/adh264i");
                    } else if (data.getHeader().some().getVideoFormat()
                    		== GenericVideoHeader.VideoFormat.H264_P_FRAME) {
                	    out.writeBytes("image/adh264p");
                    } else {
                    	out.writeBytes("image/admp4");
                    }
				} else {
					out.writeBytes("image/admp4");
				}
				out.writeBytes("\r\n");
			} else if ((data.getType() & PartitionFile.DATATYPE_AUDIO) != 0) {
				AudioData ad = (AudioData) data;
				out.writeBytes("audio/adpcm" + "; "
						+ "rate=" + Integer.toString(ad.getSampleRate()));
				out.writeBytes("\r\n");

				// PCM payloads are encoded so the body matches the audio/adpcm content type; a
				// null result returns before the length and body are written.
				if (ad.getType() == PartitionFile.DATATYPE_AUDIO_PCM) {
					b = audioCodec.encode(b);
					if (b == null)
						return;
				}
             } else if (data.getType() == PartitionFile.DATATYPE_LAYOUT) {
            	        out.writeBytes("data/layout");
                        out.writeBytes("\r\n");
            } else if (data.getType() == PartitionFile.DATATYPE_VIDEO_LOG_JPEG) {
				JPEGVideoLogData jpegvd = (JPEGVideoLogData) data;
				out.writeBytes("image/jpeg");
				out.writeBytes(";segment=" + jpegvd.getSegment());
				out.writeBytes("\r\n");
			} else if ((data.getType() & PartitionFile.DATATYPE_VIDEO_LOG_MPEG4) != 0) {
				MPEG4VideoLogData mpeg4vd = (MPEG4VideoLogData) data;
				out.writeBytes("image/admp4");
				out.writeBytes(";segment=" + mpeg4vd.getSegment());
				out.writeBytes("\r\n");
			}
			// The length is taken from b after any encoding, so it equals the bytes written next.
			out.writeBytes("Content-length: ");
			out.writeBytes(Integer.toString(b.length));
			out.writeBytes("\r\n");
			out.writeBytes("\r\n");
			out.write(b);
			out.writeBytes("\r\n");
			out.writeBytes("\r\n");
			out.flush();
		}
	}

	/**
	 * Sends the MPEG-4 frame's comment as a text/plain part; the caller writes the boundary first.
	 */
	private void pushCommentText(MPEG4VideoData data) throws IOException {
		byte[] b = data.getCommentAsBytes();

		synchronized (out) {
			out.writeBytes("HTTP/1.0 200 Document follows");
			out.writeBytes("\r\n");
			out.writeBytes("Server: ADH-Web");
			out.writeBytes("\r\n");
			out.writeBytes("Content-type: ");

			out.writeBytes("text/plain");
			out.writeBytes("\r\n");
			out.writeBytes("Content-length: ");
			out.writeBytes(Integer.toString(b.length));
			out.writeBytes("\r\n");
			out.writeBytes("\r\n");

			out.write(b);
			out.writeBytes("\r\n");
			out.writeBytes("\r\n");
			out.flush();
		}
	}

	/**
	 * Walks index records from a start position, pushing each as a part paced by Pace, until an
	 * end time, a frame count, the end of the index or an interrupt stops it.
	 */
	final class VideoTask implements Runnable {
		private static final String ERROR_UNABLE_TO_GET_DATA = "unable to get data to push";

		final boolean pframes;

		int mode;

		/**
		 * In seconds; run turns it into an end time, and zero or less means no time limit.
		 */
		int duration;

		/**
		 * Without a duration, any value above zero makes run stop after one frame per queued
		 * camera.
		 */
		int fields;

		int camerasInQueue;
		
		long channelMask;
		
		/**
		 * Bit n-1 set means channel n must get an MPEG-4 I-frame before any other MPEG-4 frame of
		 * that channel is sent.
		 */
		long pendingIFrames; // becomes channels as individual bits

		long startTime;

		/**
		 * Current record; null ends run's loop.
		 */
		MasterIndexFile.Record indexPosition;

		/**
		 * Type mask used for every index walk; it starts as JPEG plus MPEG-4 I-frames and may be
		 * widened later.
		 */
		int videoDataType = PartitionFile.DATATYPE_VIDEO_JPEG | PartitionFile.DATATYPE_VIDEO_MPEG4I;

		/**
		 * True when the index holds any layout record.
		 */
		boolean playingFromLogFiles;

		boolean layoutDataRequired;

		/**
		 * One-based channel numbers; pushImage moves each served channel to the end.
		 */
		LinkedList<Integer> cameraQueue = new LinkedList<Integer>();

		private TimingContext _timingContext;

		private final Pace pace;

		/**
		 * Last record mode per channel, indexed by channel minus one.
		 */
		int[] recordModes = new int[64];

		VideoTask(long requestedStartTime, boolean localTime, long channelMask,
				int mode, int speed, int duration, int fields,
				boolean pframes, Pace pace) {
			this.pace = pace;

            startTime = requestedStartTime;
            // With no start time, a fresh context starts at 0, or at Long.MAX_VALUE for rewind, so
            // the range checks below pick the first or last record; a used context resumes from
            // its last served image.
            if (startTime == -1) {
                if (getLastUsedTimestamp() == 0) {
                    if (mode == MODE_RWND) {
                        startTime = Long.MAX_VALUE;
                    } else {
                        startTime = 0;
                    }
                } else {
                    // if more has been requested from the same context then
                    // carry on from where it left off instead of starting
                    // from the beginning again
                    startTime = getTimestampOfLastImageServed();
                }
            }

 			this.pframes = pframes;
			playingFromLogFiles = masterIndex.getFirst(PartitionFile.DATATYPE_LAYOUT, -1L) != null;
			if (playingFromLogFiles) {
				// Log playback serves one camera: a mask of 0b1100 becomes 0b0100.
				videoDataType = PartitionFile.DATATYPE_VIDEO_LOG_JPEG | PartitionFile.DATATYPE_VIDEO_LOG_MPEG4I | (pframes ? PartitionFile.DATATYPE_VIDEO_LOG_MPEG4P : 0);

				layoutDataRequired = true;
				this.channelMask = unsetAllButFirstBitIn(channelMask);
				pendingIFrames = 0;
			} else {
				this.channelMask = channelMask;

				if (pframes) {
					videoDataType = PartitionFile.DATATYPE_VIDEO;
					
					// With P-frames and a negative requested start, no channel waits for an
					// I-frame.
					if (requestedStartTime < 0) {
						pendingIFrames = 0;						
					}
				} else {
					pendingIFrames = this.channelMask;
				}
			}

            this.mode = mode;
            getTimingContext().setSpeedMultiplier(speed);
			this.duration = duration;
			// STOP forces fields to 1, which gives one frame per camera when there is no duration.
			this.fields = mode == ReplayContext.MODE_STOP ? 1 : fields;

			// For example a mask of 0b101 queues channels 1 and 3 and sets camerasInQueue to 2.
			for (int i = 0; i < 64; i++) {
				if ((this.channelMask & (1L << i)) != 0) {
					cameraQueue.add(Integer.valueOf(i + 1));
					camerasInQueue++;
				}
			}

			// Local time is converted with the first UTC offset only for an explicit start time
			// outside log playback.
			if (localTime && !playingFromLogFiles && requestedStartTime != -1)
				startTime -= masterIndex.getFirstUTCOffset();

            boolean fixStartTime = true;
			// A start outside the data range takes the first or last record as it is, with no
			// stepping past the start time.
			if (startTime < masterIndex.getFirstDataTime()) {
				indexPosition = masterIndex.getFirst(videoDataType, this.channelMask);
                fixStartTime = false;
			} else if (startTime > masterIndex.getLastDataTime()) {
				indexPosition = masterIndex.getLast(videoDataType, this.channelMask);
                fixStartTime = false;
			} else {
				indexPosition = masterIndex.get(videoDataType, this.channelMask, startTime);
                // A start time inside the data range can still match no record; then the last
                // record is used.
                if (indexPosition == null) {
                    // startTime is within file boundaries, but not within any
                    // of the files themselves, so seek to startTime becomes impossible.
                    // In this case, just get the last file.
                    indexPosition = masterIndex.getLast(videoDataType, this.channelMask);
                }
			}

            if (indexPosition != null) {
                // Steps to the first record strictly past startTime in the play direction, so the
                // record at startTime itself, such as the one last served before a resume, is not
                // sent again; this may reach null.
                if (fixStartTime) {
                    if (mode == MODE_RWND) {
                        while (indexPosition != null && indexPosition.getTimestamp() >= startTime)
                            indexPosition = masterIndex.getPrevious(videoDataType, this.channelMask, indexPosition);
                    } else {
                        while (indexPosition != null && indexPosition.getTimestamp() <= startTime)
                            indexPosition = masterIndex.getNext(videoDataType, this.channelMask, indexPosition, false);
                    }
                }

                // The start record is chosen among JPEG and I-frames only, while playback then
                // takes every video type, plus layout in log mode.
                if (mode == ReplayContext.MODE_PLAY) {
                    videoDataType = playingFromLogFiles ? PartitionFile.DATATYPE_VIDEO_LOG : PartitionFile.DATATYPE_VIDEO;
                    if (playingFromLogFiles) {
                        layoutDataRequired = true;
                    }
                }
            }
		}

		@Override
		public void run() {
			try {
				if (indexPosition == null) {
					pushFailureImage(channelMask);
				} else {
					updateRecordMode(indexPosition);
					
					// Forward end is start plus duration plus one second, e.g. start 10000 and
					// duration 5 give 16000; rewind end is start minus duration, floored at 0.
					long endTime = 0;
					if (duration > 0) {
						if (mode == MODE_RWND) {
							endTime = startTime - duration * 1000L;
							endTime = endTime < 0 ? 0 : endTime;

						} else {
							endTime = startTime + duration * 1000L + 1000;
						}
					}
					
					// The timing baseline is set just before the first push so pacing measures
					// from this record.
					getTimingContext().setRealStartTime();
					getTimingContext().setDataStartTime(indexPosition.getTimestamp());

					int frames = 0;

					// Thread.interrupted clears the flag while checking it.
					while (indexPosition != null && !Thread.interrupted()) {
						synchronized (out) {
							pushImage(indexPosition);
						}

						if (mode != MODE_RWND) {
							indexPosition = getNextRecord(indexPosition);
			                
							// One layout record met going forward is pushed and skipped, so it
							// does not count toward frames.
							if (indexPosition != null && indexPosition.getDataType() == PartitionFile.DATATYPE_LAYOUT) {
								pushImage(indexPosition);
								indexPosition = getNextRecord(indexPosition);
							}
						} else {
							indexPosition = getPreviousRecord(indexPosition);

							// Each layout met going backwards is replaced by the layout before it,
							// since stepping back past a layout enters the period of the earlier
							// one.
							while (indexPosition != null && indexPosition.getDataType() == PartitionFile.DATATYPE_LAYOUT) {

								MasterIndexFile.Record newLayout = (MasterIndexFile.Record) indexPosition.clone();
								newLayout = masterIndex.getPrevious(PartitionFile.DATATYPE_LAYOUT, channelMask, newLayout);
								if (newLayout != null) {
									pushImage(newLayout);
								}
								indexPosition = getPreviousRecord(indexPosition);							
							}
						}

						// Pacing runs only when another record will be pushed.
						if (indexPosition != null)
							pace.paceOutput(this, ReplayContext.this);

						if (indexPosition != null) {
							if (endTime > 0) {
								if (mode != MODE_RWND) {
									if (indexPosition.getTimestamp() > endTime) {
										indexPosition = null;
									} 
								} else {
									if (indexPosition.getTimestamp() < endTime) {
										indexPosition = null;
									} 
								}
							} else if (fields > 0) {
								// Counts each advance; with 3 cameras the loop pushes three
								// records and stops when frames reaches 3.
								frames++;
								if (frames >= camerasInQueue)
									indexPosition = null;
							}
						}
					}
				}
			} catch (SocketException ex) {
				// Socket errors whose message contains that text are not printed.
				if (!String.valueOf(ex.getMessage()).contains("socket write error")) {
					ex.printStackTrace();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				try {
					// Closing the stream flushes buffered bytes and ends the response for both
					// tasks.
					out.close();
				} catch (IOException ignored) {
				}
			}

			if (audioTask != null) {
				// Lets the audio loop end after its current part.
				audioTask.keepPushing = false;
				audioTask = null;
			}

			indexPosition = null;
			// Runs last, so the context is freed only after the stream is closed and the resume
			// timestamp is set.
			unlock();
		}

		MasterIndexFile.Record getNextRecord(MasterIndexFile.Record indexPosition) {
			// The record mode is taken from the record being left, not from the one returned.
			MasterIndexFile.Record retRecord = masterIndex.getNext(videoDataType, channelMask, indexPosition, false);

			updateRecordMode(indexPosition);
			
			return retRecord;
		}

		MasterIndexFile.Record getPreviousRecord(MasterIndexFile.Record indexPosition) {
			MasterIndexFile.Record retRecord = masterIndex.getPrevious(videoDataType, channelMask, indexPosition);

			updateRecordMode(indexPosition);
			
			return retRecord;
		}
		
		private void updateRecordMode(MasterIndexFile.Record indexPosition) {		
			if (indexPosition != null) {
				int recordMode = indexPosition.getRecordMode();
				int preTriggerMode = indexPosition.getPreTriggerMode();
				int currentChannel = indexPosition.getChannel();
				
				// A change of record mode means the channel needs a fresh I-frame.
				if (recordMode == 0 || recordMode == 1 || 
						recordMode == 2) {
					// && binds tighter than ||: a channel is marked when its mode changes from a
					// mode other than 2, or when its last mode was 2 and the pre-trigger mode is
					// 2; e.g. last 0 and now 1 marks it, last 2 with pre-trigger 1 does not.
					if (recordMode != getLastRecordMode(currentChannel) &&
							getLastRecordMode(currentChannel) != 2 ||
						(getLastRecordMode(currentChannel) == 2 && 
							preTriggerMode == 2)) { 
						pendingIFrames |= 1L<<(currentChannel-1);
					}
		
					setLastRecordMode(currentChannel, recordMode);
				}
			}
		}
		
		private int getLastRecordMode(int connectionID) {
			int retInt = 0;

			// Only channels 1 to 63 are stored; any other id reads as mode 0 and its writes are
			// dropped.
			if (connectionID > 0 && connectionID < 64) {
				retInt = recordModes[connectionID - 1];
			}

			return retInt;
		}

		private void setLastRecordMode(int connectionID, int recordMode) {
			if (connectionID > 0 && connectionID < 64) {
				recordModes[connectionID - 1] = recordMode;
			}
		}
		
		void pushImage(MasterIndexFile.Record indexPosition) throws IOException {
			Data data = masterIndex.getData(indexPosition);
			if (data == null) {
				System.err.println(ERROR_UNABLE_TO_GET_DATA);
				return;
			}

			// Before the first record in log mode, the latest earlier layout is pushed from a
			// clone so this record stays unchanged; the type mask then takes layout so walks
			// return layout records.
			if (layoutDataRequired) {
				MasterIndexFile.Record newLayout = (MasterIndexFile.Record) indexPosition
						.clone();
				newLayout = masterIndex.getPrevious(PartitionFile.DATATYPE_LAYOUT, channelMask,
						newLayout);
				if (newLayout != null) {
					// Cleared before the nested pushImage so that call does not look for another
					// layout.
					layoutDataRequired = false;
					pushImage(newLayout);
				}
				videoDataType |= PartitionFile.DATATYPE_LAYOUT;
			}

			// Gating applies only when P-frames are selected and the data is MPEG-4: a pending
			// channel drops frames until its I-frame clears the bit, and a channel not pending
			// passes only P-frames and periodic I-frames.
			if ( (pendingIFrames!=0) && ((videoDataType & PartitionFile.DATATYPE_VIDEO_MPEG4P) != 0) && (data.getType() & PartitionFile.DATATYPE_VIDEO_MPEG4) != 0) {
                MPEG4VideoData mpeg4Data = (MPEG4VideoData) data;
				if (channelNeedsIFrame(data.getChannel())) {
					if (data.getType() == PartitionFile.DATATYPE_VIDEO_MPEG4I) {
						pendingIFrames &= ~(1L<<(data.getChannel()-1));
					} else {
						return;
					}
				} else {
                    if (data.getType() == PartitionFile.DATATYPE_VIDEO_MPEG4P || mpeg4Data.isPeriodicIFrame()) {
                        // OK
                    } else {
                        return; // We've not got an I-frame for this camera, and nothing to indicate it's
                                // one of the ones sent by a pre-trigger.
                    }
				}
			}

			// Boundary and part share one lock so an audio part cannot fall between them.
			synchronized (out) {
				out.writeBytes("--0plm(Micro-Web:Server-Push:Boundary-String)1qaz");
				out.writeBytes("\r\n");
				pushData(data);
			}

			// After a part that is not MPEG-4, the channel is marked pending so its next MPEG-4
			// frames restart at an I-frame; MPEG-4 parts are followed by their comment text.
			if ((data.getType() & (PartitionFile.DATATYPE_VIDEO_MPEG4 | PartitionFile.DATATYPE_VIDEO_LOG_MPEG4)) == 0) {
				pendingIFrames |= 1L << (data.getChannel() - 1);
			} else {
				synchronized (out) {
					out.writeBytes("--0plm(Micro-Web:Server-Push:Boundary-String)1qaz");
					out.writeBytes("\r\n");
					pushCommentText((MPEG4VideoData) data);
				}
			}

			// Updated for every pushed record, layout included.
			ReplayContext.this.timestampOfLastImageServed = indexPosition.getTimestamp();

			// The record's channel must be in the queue; a missing channel gives -1 and remove
			// throws, ending run through its catch.
			int pos = cameraQueue.indexOf(Integer.valueOf(indexPosition
					.getChannel()));
			int camera = cameraQueue.remove(pos).intValue();
			cameraQueue.addLast(Integer.valueOf(camera));
		}

		private boolean channelNeedsIFrame(int connectionID) {
			// Shift binds tighter than &, so channel 3 tests bit 0b100.
			return (pendingIFrames & 1L << (connectionID-1)) != 0L;
		}		
		
		/**
		 * Sends a whole response with its own status line and no boundary; nothing is flushed
		 * here, so the close in run's finally sends it, and a null image sends nothing.
		 */
		private void pushFailureImage(long cameraMask) throws IOException {
			byte[] JPEG = server.getUnavailableImage(cameraMask);
			if (JPEG != null) {
				synchronized (out) {
					out.writeBytes("HTTP/1.0 200 Document follows");
					out.writeBytes("\r\n");
					out.writeBytes("Server: ADH-Web");
					out.writeBytes("\r\n");
					out.writeBytes("Content-type: ");
					out.writeBytes("image/jpeg");
					out.writeBytes("\r\n");
					out.writeBytes("Content-length: ");
					out.writeBytes(Integer.toString(JPEG.length));
					out.writeBytes("\r\n");
					out.writeBytes("\r\n");
					out.write(JPEG);
					out.writeBytes("\r\n");
					out.writeBytes("\r\n");
				}
			}
		}

		
		// Keeps only the lowest set bit of the mask.
		private long unsetAllButFirstBitIn(long mask) {
			long result = 0;
			long andMask = 0;
			
			int i=0;
			
			// The mask test widens one bit at a time: for 0b1100, andMask goes 0b1, 0b11, 0b111
			// before the result 0b100; a zero mask returns 0 after 64 steps.
			while (result==0 && i<64) {
				andMask |= (1L<<i);
				result = (mask&andMask);	
				++i;
			}
			
			return result;
		}
		
		/**
		 * Created lazily on first use; the constructor calls this to set the speed, so it exists
		 * before run.
		 */
		TimingContext getTimingContext() {
			if (_timingContext == null) {
				synchronized (this) {
					if (_timingContext == null) {
						_timingContext = new TimingContext();		
					}
				}
			}
			
			return _timingContext;
		}	
}

	/**
	 * Streams one audio channel's records from a start time at real-time speed until no next
	 * record remains or the video task clears keepPushing.
	 */
	private class AudioTask implements Runnable {
		boolean keepPushing = true;

		long channelMask;

		MasterIndexFile.Record indexPosition;
		
		private TimingContext _timingContext;		

		AudioTask(long startTime, boolean localTime,
				int sensor, long cameramask, long audmask) {
			// Sets the context's shared codec that pushData uses for PCM parts.
			audioCodec = new ADPCMCodec();

			// Sensor n selects bit n-1, e.g. sensor 2 gives 0b10.
			channelMask = (1L << (sensor - 1));
			
			// Unlike the video task, local time is converted here for any start time.
			if (localTime)
				startTime -= masterIndex.getFirstUTCOffset();

			if (startTime < masterIndex.getFirstDataTime()) {
				startTime = masterIndex.getFirstDataTime();
			} else if (startTime > masterIndex.getLastDataTime()) {
				startTime = masterIndex.getLastDataTime();
			}

			// The first lookup also accepts the camera channels.
			indexPosition = masterIndex.get(PartitionFile.DATATYPE_AUDIO,
					(cameramask | channelMask), startTime);

			// With more than two audio inputs, follow the requested audio mask
			// instead of the sensor channel.
			if (masterIndex.getAudioBitmask() > 3 && audmask != 0) {
				channelMask = logicalToPhysical(audmask);
			}

			// The fallback uses channelMask, which may have just been remapped from audmask.
			if (indexPosition == null) {
				indexPosition = masterIndex.get(PartitionFile.DATATYPE_AUDIO,
						channelMask, startTime);
			}
		}

		@Override
		public void run() {

			if (indexPosition == null) {
				return;
			}

			// The interrupt flag is checked and cleared once, before the loop.
			if (!Thread.interrupted()) {
				try {
					getTimingContext().setRealStartTime();
					getTimingContext().setDataStartTime(indexPosition.getTimestamp());
					
					do {
						AudioData audioData = (AudioData)masterIndex.getData(indexPosition);
						if (audioData != null) {
							synchronized (out) {
								out.writeBytes("--0plm(Micro-Web:Server-Push:Boundary-String)1qaz");
								out.writeBytes("\r\n");
								pushData(audioData);
							}
						} else {
							// An unreadable record is logged and skipped, and the loop moves on.
							System.err.println("Unable to read audio data from file: " + indexPosition.getAbsolutePath());
						}

						// After the first record, only ADPCM-type records on channelMask are
						// followed.
						indexPosition = masterIndex.getNext(PartitionFile.DATATYPE_AUDIO_ADPCM,
								channelMask, indexPosition, false);
						
						if (indexPosition != null) {
							// How far the next record's data time is ahead of the target elapsed
							// time; more than 5000 ms resets the baseline instead of sleeping,
							// otherwise e.g. 800 minus 300 sleeps 500 ms.
							long timeDelta = getTimingContext().getDataElapsedTimeTo(indexPosition.getTimestamp()) - getTimingContext().getTargetElapsedTime();						
							
							if (timeDelta > 5000) {								
								getTimingContext().setRealStartTime();
								getTimingContext().setDataStartTime(indexPosition.getTimestamp());		
							} else {
								if (timeDelta > TimingContext.getShortestSleepTime()) {
									try {
										Thread.sleep(timeDelta);
									} catch (InterruptedException ignored) {
									}
								}
							}
						}
						
					} while (keepPushing && indexPosition != null);

				} catch (IOException ex) {
					// An IOException with exactly this message is not printed; the stream is left
					// for the video task to close.
					if (!"Software caused connection abort: socket write error".equals(
							ex.getMessage()))
						ex.printStackTrace();
				}
			}
		}
		
		private TimingContext getTimingContext() {
			if (_timingContext == null) {
				synchronized (this) {
					if (_timingContext == null) {
						_timingContext = new TimingContext();
						// Speed is fixed at 1, so audio always plays at real time.
						_timingContext.setSpeedMultiplier(1);						
					}
				}
			}
			
			return _timingContext;
		}		

	}

	/**
	 * Keeps bit 0 and moves each higher logical bit k to physical bit 2k: 0b11 gives 0b101, and
	 * 0b100 gives 0b10000.
	 */
	static long logicalToPhysical(long audmask) {
		return (audmask & 0x01) | ((audmask & ~0x01) == 0 ? 0
				: (logicalToPhysical(audmask >>> 1) << 2));
	}
}
