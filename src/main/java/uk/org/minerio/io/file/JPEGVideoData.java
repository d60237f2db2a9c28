/*
 * Holds one JPEG frame and parses its comment from the JFIF bytes on first request, caching it.
 */
package uk.org.minerio.io.file;

import fj.data.Option;

import org.jetbrains.annotations.NotNull;

public class JPEGVideoData extends VideoData {

	private JPEGCommentData comment;

	public JPEGVideoData(int type, byte[] data, int channel, long timestamp,
			int width, int height, boolean containsNewText, int status) {
		super(type, data, channel, timestamp, width, height, null,containsNewText, status, Option.<GenericVideoHeader.VideoFormat>none());

	}
	
	@Override
	@NotNull
	public Option<JPEGCommentData> getComment(){
		// When extraction finds no comment, the field stays null, so every later call parses the
		// data again.
		if(comment == null){
			comment = JPEGCommentData.extractFromJFIFData(data);
		}
		return Option.fromNull(comment);
		
		// TODO add annotation to make sure that anything returned isn't being discarded?
	}
	

}
