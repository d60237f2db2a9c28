/*
 * Holds a JPEG frame from a video log with its segment number, passing type 8 and no new text to
 * the parent.
 */
package uk.org.minerio.io.file;

import fj.data.Option;

import org.jetbrains.annotations.NotNull;

public final class JPEGVideoLogData extends JPEGVideoData{

	private final int segment;
	
	/**
	 * Separate from the parent's private cache; this class's getComment fills only this field.
	 */
	private JPEGCommentData comment;

	public JPEGVideoLogData(byte[] data, int channel, int segment, long timestamp, int width, int height, int status) {
		super(8, data, channel, timestamp, width, height, false, status);
		this.segment = segment;
	}
	
	public int getSegment(){
		return segment;
	}
	
	

	@Override
	@NotNull
	public Option<JPEGCommentData> getComment() {
		if(comment == null){
			comment = JPEGCommentData.extractFromJFIFData(data);
		}
		return Option.fromNull(comment);
	}
	
}
