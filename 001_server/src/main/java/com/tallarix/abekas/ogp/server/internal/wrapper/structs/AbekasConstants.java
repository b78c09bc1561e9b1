/*
 * Holds the integer codes and label tables shared by the Abekas wrapper: channels, configurations,
 * playback, repeat, speed, tracks, video standards, status, notifications and timecode sources.
 * Interface fields are implicitly public static final, so callers use them as AbekasConstants.X.
 * Several groups restart at 0, so a number is meaningful only within its group. Some String arrays
 * are indexed directly by a group's code value. ChangeHandler switches on the NOTIFY_* codes to
 * build its cache keys.
 */
package com.tallarix.abekas.ogp.server.internal.wrapper.structs;

public interface AbekasConstants {

    // CHANNEL NUMS
    int CHANNEL_A = 0;
    /**
     * Channel numbers run from 0 to 11 and index CHANNEL_STRINGS, so CHANNEL_B (1) maps to "B".
     */
    int CHANNEL_B = 1;
    int CHANNEL_C = 2;
    int CHANNEL_D = 3;
    int CHANNEL_E = 4;
    int CHANNEL_F = 5;
    int CHANNEL_G = 6;
    int CHANNEL_H = 7;
    int CHANNEL_I = 8;
    int CHANNEL_J = 9;
    int CHANNEL_K = 10;
    int CHANNEL_L = 11;

    // configuration type
    int CONFIG_NONE = 0;
    int CONFIG_VVVV = 1;
    int CONFIG_VKVK = 2;
    int CONFIG_VKVV_DISSOLVE = 3;
    int CONFIG_VKVV = 4;
    int CONFIG_VVVK = 5;
    int CONFIG_ISO2 = 6;
    int CONFIG_ISO3 = 7;
    int CONFIG_ISO4 = 8;
    int CONFIG_2XVK = 9;

    /**
     * AUTONAME codes overlap the CONFIG_* numbers above, so a value must be read with its group.
     */
    int AUTONAME_OFF = 0;
    int AUTONAME_NUMERIC_APPEND = 1;
    int AUTONAME_TIME_OF_DAY = 2;
    int AUTONAME_LTC_IN = 3;

    /**
     * Twelve labels, one per CHANNEL_* value in order.
     */
    String[] CHANNEL_STRINGS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L"};

    /**
     * Unlike the CHANNEL_* indices, each GANG_CHANNEL_* value is a distinct power of two, so
     * several combine into one mask: A and C give 1 | 4 = 5. Only channels A to H have bits.
     */
    int GANG_CHANNEL_A = 1;
    int GANG_CHANNEL_B = 2;
    int GANG_CHANNEL_C = 4;
    int GANG_CHANNEL_D = 8;
    int GANG_CHANNEL_E = 16;
    int GANG_CHANNEL_F = 32;
    int GANG_CHANNEL_G = 64;
    int GANG_CHANNEL_H = 128;

    // EE modes
    int EE_ONLY_IN_STOP = 0;
    int EE_ALWAYS = 1;

    // clip_exists responces
    int CLIP_NOT_FOUND = 0;
    int CLIP_EXISTS = 1;

    // Channel latency
    int LATENCY_NORMAL = 0;
    int LATENCY_FAST = 1;

    // Mira return codes
    int MIRA_CODE_OK = 0;
    /**
     * MIRA_CODE_OK is 0 and the seven other codes run from 1 to 7.
     */
    int MIRA_CODE_NO_CONNECTION = 1;
    int MIRA_CODE_FAILED = 2;
    int MIRA_INVALID_HANDLE = 3;
    int MIRA_CODE_READONLY = 4;
    int MIRA_CODE_TIMEOUT = 5;
    int MIRA_CODE_INVALID_ARG = 6;
    int MIRA_CODE_WRITEONLY = 7;

    // Mira Playback modes
    int MIRA_PLAYBACK_FIELD = 0;
    int MIRA_PLAYBACK_FRAME = 1;
    /**
     * Display labels for the two playback modes; MIRA_PLAYBACK_FIELD (0) pairs with "Field VI".
     */
    String MIRA_PLAYBACK_FIELD_STRING = "Field VI";
    String MIRA_PLAYBACK_FRAME_STRING = "Frame";

    // Switch Rates
    int SWITCH_WAIT = 0;
    int SWITCH_ON_STOP = 1;
    int SWITCH_IMMEDIATELY = 2;
    int SWITCH_AT_EOT = 3;

    // REPEAT TYPES
    int REPEAT_OFF = 0;
    int REPEAT_LOOP = 1;
    int REPEAT_LOOP_TO = 2;
    int REPEAT_PING_PONG = 3;
    int REPEAT_PING_PONG_TO = 4;

    /**
     * Indexed by REPEAT_* value: REPEAT_LOOP_TO (2) gives "loop_to".
     */
    String[] REPEAT_STRINGS = {"off", "loop", "loop_to", "ping_pong", "ping_pong_to"};

    // Speed Constants
    int SPEED_REWIND = -3000;
    /**
     * Reverse speeds are negatives of forward ones: SPEED_REVERSE_PLAY is -SPEED_PLAY and
     * SPEED_REWIND is -SPEED_FAST_FORWARD.
     */
    int SPEED_REVERSE_PLAY = -100;
    int SPEED_STOP = 0;
    int SPEED_PLAY = 100;
    int SPEED_FAST_FORWARD = 3000;

    /**
     * The labels follow the speed constants in declaration order, not by value, so a speed such as
     * 100 cannot index this array; position 3 holds "play".
     */
    String[] SPEED_STRINGS = {"rewind", "reverse_play", "stop", "play", "fast_forward"};

    // TRACK SELECTION BITMASK
    int TRACK_VIDEO = 1;
    /**
     * Track bits combine into one selection: video plus key is 1 | 2 = 3, and all three tracks
     * give 7.
     */
    int TRACK_KEY = 2;
    int TRACK_AUDIO = 4;

    // standardSets
    int FREQ_60 = 0;
    int FREQ_59_94 = 1;
    int FREQ_50 = 2;
    int FREQ_48 = 3;
    int FREQ_47_95 = 4;

    /**
     * Resolution codes restart at 0, apart from the FREQ_* and VIDEO_STANDARD_* codes.
     */
    int RES_1080i = 0;
    int RES_720p = 1;
    int RES_625i = 2;
    int RES_525i = 3;
    int RES_1080p = 4;

    // Video Standards
    int VIDEO_STANDARD_1080_60i = 0; // SMPTE 274 1080i @ 60
    int VIDEO_STANDARD_1080_59_94i = 1; // SMPTE 274 1080i @ 59.94
    int VIDEO_STANDARD_1080_50i = 2; // SMPTE 274 1080i @ 50
    int VIDEO_STANDARD_1080_48i = 3; // SMPTE 274 1080i @ 48
    int VIDEO_STANDARD_1080_47_95i = 4; // SMPTE 274 1080i @ 47.95
    int VIDEO_STANDARD_720_60p = 5; // SMPTE 296 720p @ 60
    int VIDEO_STANDARD_720_59_94p = 6; // SMPTE 296 720p @ 59.94
    int VIDEO_STANDARD_720_50p = 7; // SMPTE 296 720p @ 50
    int VIDEO_STANDARD_625_50i = 8; // YUV 625i @ 50
    int VIDEO_STANDARD_525_59_94i = 9; // YUV 525i @ 59.94
    int VIDEO_STANDARD_1080_60p = 10; // SMPTE 274 1080p @ 60
    int VIDEO_STANDARD_1080_59_94p = 11; // SMPTE 274 1080p @ 59.94
    int VIDEO_STANDARD_1080_50p = 12; // SMPTE 274 1080p @ 50
    int VIDEO_STANDARD_1080_30p = 13; // SMPTE 274 1080p @ 30
    int VIDEO_STANDARD_1080_29_97p = 14; // SMPTE 274 1080p @ 29.97
    int VIDEO_STANDARD_1080_25p = 15; // SMPTE 274 1080p @ 25
    int VIDEO_STANDARD_1080_24p = 16; // SMPTE 274 1080p @ 24

    /**
     * Seventeen labels indexed by VIDEO_STANDARD_* value: VIDEO_STANDARD_720_50p (7) gives
     * "720p/50".
     */
    String[] VIDEO_STANDARDS_STRINGS = {"1080i/60", "1080i/59.94", "1080i/50", "1080i/48", "1080i/47.95", "720p/60", "720p/59.94", "720p/50", "625i/50", "525i/59.94", "1080p/60", "1080p/59.94", "1080p/50", "1080p/30", "1080p/29.97", "1080p/25", "1080p/24"};

    // Drop mode for frame TC format
    int DROP_FRAME_DF = 0;
    int DROP_FRAME_NDF = 1;

    // Channel status flags
    int CHANNEL_STATUS_NO_CHANNEL = 0;
    int CHANNEL_STATUS_STOP = 1;
    int CHANNEL_STATUS_CUEING = 2;
    int CHANNEL_STATUS_PLAY = 3;
    int CHANNEL_STATUS_RECORDING = 4;

    // playlist activation type
    int PLAYLIST_NONE = 0;
    int PLAYLIST_ACTIVE = 1;

    // tranision types
    int TRANSITION_CUT = 0;
    int TRANSITION_DISSOLVE = 1;

    // Follow speed type
    int FOLLOW_SPEED_NONE = 0;
    int FOLLOW_SPEED_SMART = 1;
    int FOLLOW_SPEED_ONEX = 2;
    int FOLLOW_SPEED_FOLLOW = 3;

    // RPC Flags
    int SYNCHRONOUS = 0;
    int ASYNC = 1;

    // Notification Types
    int NOTIFY_TIMEOUT = 0;
    /**
     * ChangeHandler names these codes through propNumToName and appends the channel, so
     * NOTIFY_CHANNEL_SPEED (7) on channel 2 is cached as "speed-2". ChangeHandler.notification
     * returns on NOTIFY_TIMEOUT without firing a change.
     */
    int NOTIFY_CHANNEL_CLIP = 1;
    int NOTIFY_CHANNEL_CLIP_LENGTH = 2;
    int NOTIFY_CHANNEL_POSITION = 3;
    int NOTIFY_CHANNEL_PRECUE_COUNT = 4;
    int NOTIFY_CHANNEL_STATUS = 5;
    int NOTIFY_CHANNEL_REPEAT = 6;
    int NOTIFY_CHANNEL_SPEED = 7;
    int NOTIFY_CHANNEL_ANGLE = 8;
    int NOTIFY_CHANNEL_EE = 9;
    int NOTIFY_CHANNEL_PB_STATUS = 10;
    /**
     * subscribeToNotification keys NOTIFY_CLIP_LIST as plain "clip_list", with no channel suffix.
     */
    int NOTIFY_CLIP_LIST = 11;

    // Playback Status
    int PB_STATUS_LIVE = 0;
    int PB_STATUS_PLAYBACK = 1;
    int PB_STATUS_CLIP_PLAY = 2;

    // Flags for property get/set permissions
    int READWRITE_FLAG_READ_ONLY = 1;
    /**
     * Permission flags start at 1, so 0 matches none of them.
     */
    int READWRITE_FLAG_READ_AND_WRITE = 2;
    int READWRITE_FLAG_WRITE_ONLY = 3;

    // Time code methods
    int TC_SRC_ZEROBASED = 0;
    int TC_SRC_STRIPED = 1;
    int TC_SRC_REC_DISCONTINUOUS = 2;
    int TC_SRC_REC_FRAME0 = 3;

    /**
     * Indexed by TC_SRC_* value: TC_SRC_STRIPED (1) gives "striped".
     */
    String[] TIMECODE_SOURCES = {"zero based", "striped", "rec discontinuous", "rec frame 0"};

    // KeyValue changed types
    int KV_CHANGE_SET = 1;
    int KV_CHANGE_ERASE = 2;

    // Fields
    int FIELD_1 = 0;
    int FIELD_2 = 1;
    int FIELD_MOVING = 2;

    // Icons
    int FILE_ICON = 0;
    int FOLDER_ICON = 1;
    int EVENT_ICON = 2;
    int PLAYLIST_ICON = 3;

}
