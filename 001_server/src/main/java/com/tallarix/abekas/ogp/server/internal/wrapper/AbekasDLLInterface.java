/*
 * Declares the native Mira API functions as a JNA Library, so each method called on the proxy from
 * AbekasDLL forwards to the native function of the same name. Most calls return an int status,
 * which the session code in this document treats as success only when it is zero. Results come
 * back through out-parameters: a Pointer to memory the caller allocates for numbers and handles,
 * or a ReturnString whose wide-character buffer the native side fills. Several groups open a
 * handle (clip metadata, clip lists, directory lists, playlist lists, key-value stores) that their
 * get functions take and a matching close function releases.
 */
package com.tallarix.abekas.ogp.server.internal.wrapper;

import com.tallarix.abekas.ogp.server.internal.wrapper.structs.ReturnString;
import com.sun.jna.Library;
import com.sun.jna.Pointer;
import com.sun.jna.WString;

public interface AbekasDLLInterface extends Library{

	//Setup
	public int mira_connect(int mira_handle);
	public void mira_close(int mira_handle);
	public boolean mira_connected(int mira_handle);
	/**
	 * Callers size a ReturnString at two bytes per character, e.g. bufsize 1000 with a 2000-byte
	 * Memory, and read the result with getWideString(0).
	 */
	public int mira_server_name(int mira_handle, ReturnString dest);

	//Properties
	public int mira_video_frequency(int mira_handle, Pointer frequency);
	public int mira_video_resolution(int mira_handle, Pointer resolution);
	public int mira_video_standard(int mira_handle, Pointer standard);
	public int mira_disk_usage1(int mira_handle, Pointer total, Pointer used, Pointer bandwidth);
	public int mira_disk_usage2(int mira_handle, Pointer free, Pointer total);
	
	//Channel Control
	public int mira_cmd_play1(int mira_handle, int channel);
	public int mira_cmd_play2(int mira_handle, int channel, double speed);
	public int mira_cmd_play3(int mira_handle, int channel, double speed, int repeat);
	public int mira_cmd_loadclip1(int mira_handle, int channel, com.sun.jna.WString clip_name);
	public int mira_go_live1(int mira_handle, int channel);
	public int mira_goto2(int mira_handle, int channel, int pos, int relative);
	public int mira_angle1(int mira_handle, int channel, int angle);
	public int mira_take2(int mira_handle, int channel, int transition_type, int frames, int follow_speed);
	
	//Channel Status
	public int mira_channel_speed(int mira_handle, int channel, Pointer play_rate);
	public int mira_channel_clip(int mira_handle, int channel, ReturnString clip_path); 
	public int mira_channel_clip_length(int mira_handle, int channel, Pointer clip_length);
	public int mira_channel_position(int mira_handle, int channel, Pointer clip_position); 
	public int mira_channel_precue_count(int mira_handle, int channel, Pointer precue_count);
	public int mira_channel_status(int mira_handle, int channel, Pointer state);
	public int mira_channel_repeat(int mira_handle,	int channel, Pointer repeat);
	public int mira_channel_angle(int mira_handle,	int channel, Pointer active_input, Pointer max_angles);
	public int mira_channel_ee(int mira_handle, int channel, Pointer ee_active, Pointer ee_state);

	//Clip Manipulation 
	public int mira_clip_exists(int mira_handle, com.sun.jna.WString clip_name, Pointer exists);
	/**
	 * Writes a clip handle into clip_handle; that int is the first argument of the mira_clip_*
	 * getters and setters below and is released with mira_close_clip_metadata, as getAllSessions
	 * does after reading one timestamp.
	 */
	public int mira_open_clip_metadata(int mira_handle, com.sun.jna.WString clip_name, Pointer clip_handle);
	public int mira_close_clip_metadata(int clip_handle);
	public int mira_clip_video_standard(int clip_handle, Pointer standard);
	public int mira_get_tracks(int clip_handle, Pointer tracks);
	public int mira_clip_creator(int clip_handle, ReturnString name);
	public int mira_clip_project(int clip_handle, ReturnString name);
	public int mira_clip_title(int clip_handle, ReturnString name);
	public int mira_clip_playback(int clip_handle, Pointer rate);
	public int mira_clip_repeat(int clip_handle, Pointer count);
	public int mira_clip_loop_in_point(int clip_handle, Pointer point);
	public int mira_clip_loop_out_point(int clip_handle, Pointer point);
	public int mira_clip_length(int clip_handle, Pointer length);
	public int mira_clip_is_readonly(int clip_handle, Pointer read_only);

	public int mira_clip_recorded_timecode0(int clip_handle, Pointer dwHigh, Pointer dwLow);
	public int mira_clip_timecode_stripe(int clip_handle, Pointer timecode, Pointer drop_frame);
	public int mira_clip_uuid(int clip_handle, ReturnString name);
	public int mira_clip_parent_uuid(int clip_handle,	ReturnString name);
	public int mira_clip_trim_start(int clip_handle, Pointer pos);
	public int mira_clip_trim_end(int clip_handle, Pointer pos);
	public int mira_clip_timecode_source(int clip_handle, Pointer timecode_source);

	public int mira_clip_last_loaded(int clip_handle, Pointer time);
	public int mira_clip_last_unloaded(int clip_handle,	Pointer time);
	public int mira_clip_last_played(int clip_handle, Pointer time);
	public int mira_clip_metadata_last_edited(int clip_handle, Pointer time);
	/**
	 * getAllSessions passes an 8-byte Memory for time and reads only getInt(0), widening it to
	 * long before using it as a sort key.
	 */
	public int mira_clip_content_last_edited(int clip_handle, Pointer time);
	
	/**
	 * Metadata keys and values go in as WString, and get_meta returns its value through a
	 * ReturnString buffer.
	 */
	public int mira_clip_has_meta(int clip_handle, com.sun.jna.WString key, Pointer exists);
	public int mira_clip_get_meta(int clip_handle, com.sun.jna.WString key, ReturnString value);
	public int mira_clip_set_meta(int clip_handle, com.sun.jna.WString key, com.sun.jna.WString value);
	public int mira_clip_delete_meta(int clip_handle, com.sun.jna.WString key);

	//Notification
	public int mira_track_clip_changes(int mira_handle);
	public int mira_track_change_deleted_clip(int mira_handle, ReturnString path);
	public int mira_track_change_added_clip(int mira_handle, ReturnString path);
	public int mira_track_change_changed_clip(int mira_handle, ReturnString path);

	/**
	 * Directory listing follows the open, get-name, close pattern: the handle written to
	 * directory_list_handle feeds mira_get_directory_name and mira_close_directory_list.
	 */
	public int mira_open_directory_list(int mira_handle, Pointer directory_list_handle);
	public int mira_get_directory_name(int directory_list_handle, ReturnString name);
	public void mira_close_directory_list(int directory_list_handle);
	/**
	 * This overload and the WString one further down share the native name mira_create_directory,
	 * because JNA looks functions up by method name; createSession calls the WString form.
	 */
	public int mira_create_directory(int mira_handle, ReturnString path);
	public int mira_track_directory_changes(int mira_handle);
	public int mira_track_change_deleted_directory(int mira_handle, ReturnString path);
	public int mira_track_change_added_directory(int mira_handle, ReturnString path);
	
	/**
	 * Fills return_string with the library's last error text and returns nothing.
	 */
	public void mira_get_last_error(ReturnString return_string);
	/**
	 * Takes a timeout and writes the notification type and its argument into the two Pointer
	 * slots.
	 */
	public int mira_get_notification(int mira_handle, int timeout, Pointer notification_type, Pointer argument);
	
	/**
	 * Writes a store handle into store_handle, with create passed as an int flag; that handle is
	 * the first argument of the mira_kvstore_* calls and of mira_close_key_value_store.
	 */
	public int mira_open_kvstore(int mira_handle, com.sun.jna.WString folder, com.sun.jna.WString key_prefix, int create, Pointer store_handle);
	public int mira_kvstore_get_change(int kvstore_handle, int timeout, Pointer change_type, ReturnString key, ReturnString value);
	public int mira_kvstore_set(int kvstore_handle, com.sun.jna.WString key, com.sun.jna.WString value);
	public int mira_kvstore_erase(int kvstore_handle, com.sun.jna.WString key);
	public int mira_kvstore_wait_scan(int kvstore_handle, int timeout);	
	public int mira_kvstore_flush(int kvstore_handle, int timeout);
	public void mira_close_key_value_store(int kvstore_handle);
	public int mira_create_directory( int mira_handle, WString path);
	public int mira_create_clip3(int mirahandle, int channel, WString clipname, int track_bits, int standard);
	public int mira_set_clip_timecode_stripe(int clip_handle, int timecode, int drop_frame);
	public int mira_set_clip_timecode_source(int clip_handle, int timecode_source);
	public int mira_edit_all_on(int mirahandle, int channelID);	
	public int mira_unload_channel(int mirahandle, int channelID);
	/**
	 * Clip names are read one per mira_get_clip_name call; getAllSessions stops when the returned
	 * name is empty and then calls mira_close_clip_list.
	 */
	public int mira_open_clip_list( int mira_handle, Pointer clip_list_handle); //Returns int*
	public int mira_get_clip_name( int clip_list_handle, ReturnString clip_name);
	public void mira_close_clip_list( int clip_list_handle);	
	public int mira_cmd_loadlist1( int mira_handle, int channel, WString listname);
	public int mira_open_playlist_list( int mira_handle, Pointer playlist_handle);
	public int mira_get_playlist_name( int playlist_handle, ReturnString playlist_name);
	public void mira_close_playlist_list( int playlist_handle);
	public int mira_playlist_status( int mira_handle, int channel, Pointer state);
	public int mira_playlist_count( int mira_handle, int channel, Pointer count);
	public int mira_cmd_playlist_play_now( int mira_handle, int channel, int count);
	public int mira_cmd_playlist_play_next( int mira_handle, int channel, int count);
	public int mira_cmd_playlist_cue_now( int mira_handle, int channel, int count);
	public int mira_cmd_playlist_cue_next( int mira_handle, int channel, int count);
	public int mira_cmd_playlist_cue_list( int mira_handle, int channel);
	public int mira_precue1(  int mira_handle, int channel, WString clip_name, int precue_condition);
	public int	mira_precue_activate( int mira_handle, int channel);
	public int mira_precue_clear1( int mira_handle, int channel);
	public int mira_ee_all_on( int mira_handle, int channel);	
	public int mira_ee_all_off( int mira_handle, int channel);
	public int mira_set_channel_repeat( int mira_handle, int channel, int repeatCount);
}
