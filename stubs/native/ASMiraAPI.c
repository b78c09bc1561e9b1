/*
 * Stand-in for the Abekas Mira video server and its ASMiraAPI library (a device, not rebuilt).
 * A plain, stateful replacement that lets the server run: media lives on disk under "H:/Video"
 * in the working directory (every file a clip named by its path with '\' separators, the number
 * in its text its length in frames; "NAME.dbsession" folders are sessions; "*.playlist" files are
 * playlists), twelve channels keep clip, speed, position, status, repeat, angle, EE and precue,
 * every change queues a notification, and key/value stores are kept per folder for the run.
 * The video standard comes from MIRA_VIDEO_STANDARD (default 12, 1080p/50).
 */
#include <dirent.h>
#include <errno.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <sys/types.h>
#include <time.h>
#include <unistd.h>
#include <wchar.h>

#define ROOT "H:/Video"
#define CHANNELS 12
#define MAX_NAMES 4096
#define MAX_HANDLES 256
#define MAX_QUEUE 256
#define NAME_LEN 1024
#define NOTIFY_TIMEOUT 0
#define NOTIFY_CHANNEL_CLIP 1
#define NOTIFY_CHANNEL_POSITION 3
#define NOTIFY_CHANNEL_PRECUE_COUNT 4
#define NOTIFY_CHANNEL_STATUS 5
#define NOTIFY_CHANNEL_REPEAT 6
#define NOTIFY_CHANNEL_SPEED 7
#define NOTIFY_CHANNEL_ANGLE 8
#define NOTIFY_CHANNEL_EE 9
#define NOTIFY_CHANNEL_PB_STATUS 10
#define ST_STOP 1
#define ST_PLAY 3
#define ST_RECORDING 4
#define KV_TIMEOUT 5

typedef struct { wchar_t *buf; int bufsize; } ReturnString;

typedef struct {
	wchar_t clip[NAME_LEN], precue[NAME_LEN];
	double speed, base_pos, base_time;
	int status, repeat, angle, ee, precue_pos, live;
} Channel;

/* what the device keeps of a clip for the run, beside its file */
typedef struct Meta {
	wchar_t path[NAME_LEN], title[NAME_LEN], creator[NAME_LEN], project[NAME_LEN];
	int tracks, tc_source, stripe_tc, stripe_flag, playback, repeat, readonly;
	int kv_count;
	wchar_t (*keys)[NAME_LEN], (*values)[NAME_LEN];
	struct Meta *next;
} Meta;

typedef struct { int used; int count, cursor; wchar_t **names; } NameList;

typedef struct KVEntry { wchar_t key[NAME_LEN], value[NAME_LEN]; struct KVEntry *next; } KVEntry;
typedef struct KVStore { wchar_t folder[NAME_LEN]; KVEntry *entries; struct KVStore *next; } KVStore;
typedef struct { int type; wchar_t key[NAME_LEN], value[NAME_LEN]; } KVChange;
typedef struct { int used; KVStore *store; KVChange *queue; int head, count; } KVHandle;

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t changed = PTHREAD_COND_INITIALIZER;
static int connected = 0, standard = 12;
static Channel channels[CHANNELS];
static Meta *metas = NULL;
static Meta *meta_handles[MAX_HANDLES];
static NameList lists[MAX_HANDLES];
static KVStore *stores = NULL;
static KVHandle kv_handles[MAX_HANDLES];
static int notes[MAX_QUEUE][2], note_head = 0, note_count = 0;
static wchar_t last_error[NAME_LEN] = L"";
static wchar_t **snapshot = NULL; static time_t *snapshot_mtime = NULL; static int snapshot_count = -1;
static wchar_t *track_queue[3][MAX_QUEUE]; static int track_count[3];

/* ---------- helpers ---------- */

static double now(void) {
	struct timespec ts;
	clock_gettime(CLOCK_MONOTONIC, &ts);
	return ts.tv_sec + ts.tv_nsec / 1e9;
}

static void set_error(const wchar_t *fmt, ...) {
	va_list ap;
	va_start(ap, fmt);
	vswprintf(last_error, NAME_LEN, fmt, ap);
	va_end(ap);
}

static void put_string(ReturnString *rs, const wchar_t *s) {
	if (!rs || !rs->buf || rs->bufsize <= 0) return;
	size_t max = (size_t) rs->bufsize * 2 / sizeof(wchar_t);
	if (max == 0) return;
	wcsncpy(rs->buf, s ? s : L"", max - 1);
	rs->buf[max - 1] = 0;
}

static void put_int(void *p, int v) { if (p) memcpy(p, &v, sizeof v); }

/* a clip name ("A.dbsession\content") to its file below ROOT, as UTF-8 */
static int to_path(const wchar_t *name, char *out, size_t size) {
	size_t n = snprintf(out, size, "%s/", ROOT);
	if (!name || !*name) return -1;
	for (const wchar_t *c = name; *c && n + 4 < size; c++) {
		unsigned int u = (*c == L'\\') ? '/' : (unsigned int) *c;
		if (u < 0x80) out[n++] = (char) u;
		else if (u < 0x800) { out[n++] = 0xC0 | (u >> 6); out[n++] = 0x80 | (u & 0x3F); }
		else if (u < 0x10000) { out[n++] = 0xE0 | (u >> 12); out[n++] = 0x80 | ((u >> 6) & 0x3F); out[n++] = 0x80 | (u & 0x3F); }
		else { out[n++] = 0xF0 | (u >> 18); out[n++] = 0x80 | ((u >> 12) & 0x3F); out[n++] = 0x80 | ((u >> 6) & 0x3F); out[n++] = 0x80 | (u & 0x3F); }
	}
	out[n] = 0;
	return strstr(out, "/../") || strstr(out, "/..\0") ? -1 : 0;
}

static void from_utf8(const char *s, wchar_t *out, size_t size) {
	size_t n = 0;
	const unsigned char *p = (const unsigned char *) s;
	while (*p && n + 1 < size) {
		unsigned int u = *p++;
		int more = u >= 0xF0 ? 3 : u >= 0xE0 ? 2 : u >= 0xC0 ? 1 : 0;
		if (more) u &= (0x3F >> more);
		while (more-- > 0 && *p) u = (u << 6) | (*p++ & 0x3F);
		out[n++] = (u == '/') ? L'\\' : (wchar_t) u;
	}
	out[n] = 0;
}

static int is_file(const wchar_t *name, struct stat *st) {
	char path[4 * NAME_LEN];
	struct stat s;
	if (to_path(name, path, sizeof path) != 0 || stat(path, &s) != 0 || !S_ISREG(s.st_mode)) return 0;
	if (st) *st = s;
	return 1;
}

static int clip_frames(const wchar_t *name) {
	char path[4 * NAME_LEN];
	int frames = 0;
	if (to_path(name, path, sizeof path) != 0) return 0;
	FILE *f = fopen(path, "r");
	if (!f) return 0;
	int c;
	while ((c = fgetc(f)) != EOF && (c < '0' || c > '9')) ;
	while (c >= '0' && c <= '9') { frames = frames * 10 + (c - '0'); c = fgetc(f); }
	fclose(f);
	return frames;
}

static void write_frames(const wchar_t *name, int frames) {
	char path[4 * NAME_LEN];
	if (to_path(name, path, sizeof path) != 0) return;
	FILE *f = fopen(path, "w");
	if (f) { fprintf(f, "%d\n", frames); fclose(f); }
}

static int ends_with(const wchar_t *s, const wchar_t *end) {
	size_t a = wcslen(s), b = wcslen(end);
	return a >= b && wcscmp(s + a - b, end) == 0;
}

/* every file (dirs = 0) or folder (dirs = 1) below ROOT, sorted */
static void scan(const char *dir, const char *rel, int dirs, wchar_t ***names, time_t **mtimes, int *count) {
	DIR *d = opendir(dir);
	if (!d) return;
	struct dirent *e;
	while ((e = readdir(d)) != NULL && *count < MAX_NAMES) {
		if (e->d_name[0] == '.') continue;
		char full[4 * NAME_LEN], sub[4 * NAME_LEN];
		struct stat st;
		snprintf(full, sizeof full, "%s/%s", dir, e->d_name);
		snprintf(sub, sizeof sub, "%s%s%s", rel, *rel ? "/" : "", e->d_name);
		if (stat(full, &st) != 0) continue;
		if (S_ISDIR(st.st_mode) == dirs || S_ISDIR(st.st_mode)) {
			if (S_ISDIR(st.st_mode) == dirs) {
				*names = realloc(*names, sizeof(wchar_t *) * (*count + 1));
				if (mtimes) *mtimes = realloc(*mtimes, sizeof(time_t) * (*count + 1));
				(*names)[*count] = malloc(sizeof(wchar_t) * NAME_LEN);
				from_utf8(sub, (*names)[*count], NAME_LEN);
				if (mtimes) (*mtimes)[*count] = st.st_mtime * 1000 + st.st_size % 1000;
				(*count)++;
			}
			if (S_ISDIR(st.st_mode)) scan(full, sub, dirs, names, mtimes, count);
		}
	}
	closedir(d);
}

static int compare_names(const void *a, const void *b) {
	return wcscmp(*(wchar_t * const *) a, *(wchar_t * const *) b);
}

static int open_list(int dirs, int playlists, int *handle) {
	for (int h = 1; h < MAX_HANDLES; h++) {
		if (lists[h].used) continue;
		wchar_t **all = NULL;
		int count = 0, kept = 0;
		scan(ROOT, "", dirs, &all, NULL, &count);
		qsort(all, count, sizeof(wchar_t *), compare_names);
		for (int i = 0; i < count; i++) {
			if (dirs || ends_with(all[i], L".playlist") == playlists) all[kept++] = all[i];
			else free(all[i]);
		}
		lists[h] = (NameList) { 1, kept, 0, all };
		put_int(handle, h);
		return 0;
	}
	set_error(L"too many open lists");
	return 2;
}

static int next_name(int h, ReturnString *rs) {
	if (h <= 0 || h >= MAX_HANDLES || !lists[h].used) { put_string(rs, L""); return 3; }
	NameList *l = &lists[h];
	put_string(rs, l->cursor < l->count ? l->names[l->cursor++] : L"");
	return 0;
}

static void close_list(int h) {
	if (h <= 0 || h >= MAX_HANDLES || !lists[h].used) return;
	for (int i = 0; i < lists[h].count; i++) free(lists[h].names[i]);
	free(lists[h].names);
	lists[h].used = 0;
}

static Meta *meta_of(const wchar_t *name) {
	for (Meta *m = metas; m; m = m->next) if (wcscmp(m->path, name) == 0) return m;
	Meta *m = calloc(1, sizeof(Meta));
	wcsncpy(m->path, name, NAME_LEN - 1);
	m->tracks = 5; m->tc_source = 0; m->stripe_flag = 1; m->playback = 1;
	m->next = metas;
	metas = m;
	return m;
}

static Meta *meta_handle(int h) {
	return h > 0 && h < MAX_HANDLES ? meta_handles[h] : NULL;
}

static void notify(int type, int channel) {
	for (int i = 0; i < note_count; i++) {
		int *n = notes[(note_head + i) % MAX_QUEUE];
		if (n[0] == type && n[1] == channel) return;
	}
	if (note_count == MAX_QUEUE) return;
	int *n = notes[(note_head + note_count++) % MAX_QUEUE];
	n[0] = type; n[1] = channel;
	pthread_cond_broadcast(&changed);
}

static int valid(int channel) {
	if (channel >= 0 && channel < CHANNELS) return 1;
	set_error(L"no channel %d", channel);
	return 0;
}

static int position_of(Channel *c);

/* a clip's length: the frames recorded so far while a channel records it, else its file's */
static int length_of(const wchar_t *name) {
	for (int i = 0; i < CHANNELS; i++)
		if (channels[i].status == ST_RECORDING && wcscmp(channels[i].clip, name) == 0) return position_of(&channels[i]);
	return clip_frames(name);
}

/* where the channel is now: a playing channel moves with its speed, within its clip */
static int position_of(Channel *c) {
	int fps = (standard == 5 || standard == 6 || standard == 10 || standard == 11) ? 60 : (standard == 7 || standard == 12) ? 50 : 30;
	double pos = c->base_pos + c->speed * fps * (now() - c->base_time);
	if (c->status != ST_RECORDING) {
		int length = length_of(c->clip);
		if (pos > length) pos = length;
	}
	return pos < 0 ? 0 : (int) pos;
}

static void settle(int channel) {
	Channel *c = &channels[channel];
	c->base_pos = position_of(c);
	c->base_time = now();
}

static void set_speed(int channel, double speed) {
	Channel *c = &channels[channel];
	settle(channel);
	if (c->status == ST_RECORDING && speed == 0) {
		write_frames(c->clip, position_of(c));
		c->status = ST_STOP;
		notify(NOTIFY_CHANNEL_STATUS, channel);
	}
	c->speed = speed;
	if (c->status != ST_RECORDING) {
		int status = speed != 0 ? ST_PLAY : ST_STOP;
		if (status != c->status) notify(NOTIFY_CHANNEL_STATUS, channel);
		c->status = status;
	}
	notify(NOTIFY_CHANNEL_SPEED, channel);
	notify(NOTIFY_CHANNEL_POSITION, channel);
}

static int load(int channel, const wchar_t *name) {
	if (!valid(channel)) return 6;
	if (!is_file(name, NULL)) { set_error(L"no clip %ls", name ? name : L""); return 2; }
	Channel *c = &channels[channel];
	if (c->status == ST_RECORDING) set_speed(channel, 0);
	wcsncpy(c->clip, name, NAME_LEN - 1);
	c->speed = 0; c->base_pos = 0; c->base_time = now(); c->status = ST_STOP; c->live = 0;
	notify(NOTIFY_CHANNEL_CLIP, channel);
	notify(NOTIFY_CHANNEL_STATUS, channel);
	notify(NOTIFY_CHANNEL_POSITION, channel);
	return 0;
}

/* the position of playing channels moves: tell of it a few times a second */
static void *ticker(void *unused) {
	(void) unused;
	for (;;) {
		usleep(200 * 1000);
		pthread_mutex_lock(&lock);
		for (int i = 0; i < CHANNELS; i++) if (channels[i].speed != 0) notify(NOTIFY_CHANNEL_POSITION, i);
		pthread_mutex_unlock(&lock);
	}
	return NULL;
}

/* compares the disk with the last look and queues what was deleted, added or changed */
static void track_clips(void) {
	wchar_t **names = NULL;
	time_t *mtimes = NULL;
	int count = 0;
	scan(ROOT, "", 0, &names, &mtimes, &count);
	if (snapshot_count >= 0) {
		for (int i = 0; i < snapshot_count; i++) {
			int found = -1;
			for (int j = 0; j < count && found < 0; j++) if (wcscmp(snapshot[i], names[j]) == 0) found = j;
			if (found < 0 && track_count[0] < MAX_QUEUE) track_queue[0][track_count[0]++] = wcsdup(snapshot[i]);
			else if (found >= 0 && mtimes[found] != snapshot_mtime[i] && track_count[2] < MAX_QUEUE) track_queue[2][track_count[2]++] = wcsdup(names[found]);
		}
		for (int j = 0; j < count; j++) {
			int found = 0;
			for (int i = 0; i < snapshot_count && !found; i++) found = wcscmp(snapshot[i], names[j]) == 0;
			if (!found && track_count[1] < MAX_QUEUE) track_queue[1][track_count[1]++] = wcsdup(names[j]);
		}
		for (int i = 0; i < snapshot_count; i++) free(snapshot[i]);
		free(snapshot); free(snapshot_mtime);
	}
	snapshot = names; snapshot_mtime = mtimes; snapshot_count = count;
}

static int track_change(int kind, ReturnString *path) {
	pthread_mutex_lock(&lock);
	track_clips();
	if (track_count[kind] > 0) {
		put_string(path, track_queue[kind][0]);
		free(track_queue[kind][0]);
		memmove(track_queue[kind], track_queue[kind] + 1, sizeof(wchar_t *) * --track_count[kind]);
	} else {
		put_string(path, L"");
	}
	pthread_mutex_unlock(&lock);
	return 0;
}

/* ---------- setup and properties ---------- */

int mira_connect(int mira_handle) {
	(void) mira_handle;
	pthread_mutex_lock(&lock);
	if (!connected) {
		const char *s = getenv("MIRA_VIDEO_STANDARD");
		if (s && *s) standard = atoi(s);
		mkdir("H:", 0777);
		mkdir(ROOT, 0777);
		for (int i = 0; i < CHANNELS; i++) { channels[i].status = ST_STOP; channels[i].ee = 7; channels[i].base_time = now(); }
		track_clips();
		pthread_t t;
		pthread_create(&t, NULL, ticker, NULL);
		pthread_detach(t);
		connected = 1;
	}
	pthread_mutex_unlock(&lock);
	return 1;
}

void mira_close(int mira_handle) { (void) mira_handle; }
int mira_connected(int mira_handle) { return connected && mira_handle == 1; }
int mira_server_name(int mira_handle, ReturnString *dest) { (void) mira_handle; put_string(dest, L"Mira stand-in"); return 0; }
int mira_video_frequency(int h, int *frequency) { (void) h; put_int(frequency, (standard == 7 || standard == 12 || standard == 2 || standard == 8) ? 2 : 0); return 0; }
int mira_video_resolution(int h, int *resolution) { (void) h; put_int(resolution, standard >= 10 ? 4 : standard >= 5 && standard <= 7 ? 1 : 0); return 0; }
int mira_video_standard(int h, int *value) { (void) h; put_int(value, standard); return 0; }
int mira_disk_usage1(int h, int *total, int *used, int *bandwidth) { (void) h; put_int(total, 100); put_int(used, 0); put_int(bandwidth, 0); return 0; }
int mira_disk_usage2(int h, int *free_space, int *total) { (void) h; put_int(free_space, 100); put_int(total, 100); return 0; }

/* ---------- channel control ---------- */

int mira_cmd_play3(int h, int channel, double speed, int repeat) {
	(void) h; (void) repeat;
	pthread_mutex_lock(&lock);
	int ok = valid(channel);
	if (ok) set_speed(channel, speed);
	pthread_mutex_unlock(&lock);
	return ok ? 0 : 6;
}
int mira_cmd_play2(int h, int channel, double speed) { return mira_cmd_play3(h, channel, speed, 0); }
int mira_cmd_play1(int h, int channel) { return mira_cmd_play3(h, channel, 1.0, 0); }

int mira_cmd_loadclip1(int h, int channel, const wchar_t *clip_name) {
	(void) h;
	pthread_mutex_lock(&lock);
	int status = load(channel, clip_name);
	pthread_mutex_unlock(&lock);
	return status;
}
int mira_cmd_loadlist1(int h, int channel, const wchar_t *list_name) { return mira_cmd_loadclip1(h, channel, list_name); }

int mira_unload_channel(int h, int channel) {
	(void) h;
	pthread_mutex_lock(&lock);
	int ok = valid(channel);
	if (ok) {
		if (channels[channel].status == ST_RECORDING) set_speed(channel, 0);
		Channel *c = &channels[channel];
		c->clip[0] = 0; c->speed = 0; c->base_pos = 0; c->base_time = now(); c->status = ST_STOP;
		notify(NOTIFY_CHANNEL_CLIP, channel);
		notify(NOTIFY_CHANNEL_POSITION, channel);
	}
	pthread_mutex_unlock(&lock);
	return ok ? 0 : 6;
}

/* live: the newest frame of the clip, from its recording channel where one records it */
int mira_go_live1(int h, int channel) {
	(void) h;
	pthread_mutex_lock(&lock);
	int ok = valid(channel);
	if (ok) {
		Channel *c = &channels[channel];
		int live = clip_frames(c->clip);
		for (int i = 0; i < CHANNELS; i++)
			if (i != channel && channels[i].status == ST_RECORDING && wcscmp(channels[i].clip, c->clip) == 0) live = position_of(&channels[i]);
		c->base_pos = live; c->base_time = now(); c->live = 1;
		set_speed(channel, 1.0);
		notify(NOTIFY_CHANNEL_PB_STATUS, channel);
	}
	pthread_mutex_unlock(&lock);
	return ok ? 0 : 6;
}

/* goes to the frame given; every caller passes an absolute frame */
int mira_goto2(int h, int channel, int pos, int relative) {
	(void) h; (void) relative;
	pthread_mutex_lock(&lock);
	int ok = valid(channel);
	if (ok) {
		channels[channel].base_pos = pos < 0 ? 0 : pos;
		channels[channel].base_time = now();
		channels[channel].live = 0;
		notify(NOTIFY_CHANNEL_POSITION, channel);
	}
	pthread_mutex_unlock(&lock);
	return ok ? 0 : 6;
}

static int set_channel_int(int channel, int *field, int value, int type) {
	pthread_mutex_lock(&lock);
	int ok = valid(channel);
	if (ok) { field[0] = value; notify(type, channel); }
	pthread_mutex_unlock(&lock);
	return ok ? 0 : 6;
}

int mira_angle1(int h, int channel, int angle) { (void) h; return valid(channel) ? set_channel_int(channel, &channels[channel].angle, angle, NOTIFY_CHANNEL_ANGLE) : 6; }
int mira_set_channel_repeat(int h, int channel, int repeat) { (void) h; return valid(channel) ? set_channel_int(channel, &channels[channel].repeat, repeat, NOTIFY_CHANNEL_REPEAT) : 6; }
int mira_ee_all_on(int h, int channel) { (void) h; return valid(channel) ? set_channel_int(channel, &channels[channel].ee, 7, NOTIFY_CHANNEL_EE) : 6; }
int mira_ee_all_off(int h, int channel) { (void) h; return valid(channel) ? set_channel_int(channel, &channels[channel].ee, 0, NOTIFY_CHANNEL_EE) : 6; }

int mira_take2(int h, int channel, int pattern, int frames, int effect) {
	(void) h; (void) pattern; (void) frames; (void) effect;
	pthread_mutex_lock(&lock);
	int ok = valid(channel);
	if (ok) notify(NOTIFY_CHANNEL_PB_STATUS, channel);
	pthread_mutex_unlock(&lock);
	return ok ? 0 : 6;
}

/* record: the loaded clip grows from its position in real time until the channel stops */
int mira_edit_all_on(int h, int channel) {
	(void) h;
	pthread_mutex_lock(&lock);
	int ok = valid(channel) && channels[channel].clip[0];
	if (ok) {
		settle(channel);
		channels[channel].status = ST_RECORDING;
		channels[channel].speed = 1.0;
		notify(NOTIFY_CHANNEL_STATUS, channel);
		notify(NOTIFY_CHANNEL_SPEED, channel);
	} else {
		set_error(L"no clip loaded on channel %d", channel);
	}
	pthread_mutex_unlock(&lock);
	return ok ? 0 : 2;
}

int mira_precue1(int h, int channel, const wchar_t *clip_name, int position) {
	(void) h;
	pthread_mutex_lock(&lock);
	int status = !valid(channel) ? 6 : !is_file(clip_name, NULL) ? 2 : 0;
	if (status == 2) set_error(L"no clip %ls", clip_name);
	if (status == 0) {
		wcsncpy(channels[channel].precue, clip_name, NAME_LEN - 1);
		channels[channel].precue_pos = position;
		notify(NOTIFY_CHANNEL_PRECUE_COUNT, channel);
	}
	pthread_mutex_unlock(&lock);
	return status;
}

int mira_precue_activate(int h, int channel) {
	(void) h;
	pthread_mutex_lock(&lock);
	int status = !valid(channel) ? 6 : !channels[channel].precue[0] ? 2 : 0;
	if (status == 2) set_error(L"nothing precued on channel %d", channel);
	if (status == 0) {
		wchar_t clip[NAME_LEN];
		wcscpy(clip, channels[channel].precue);
		int pos = channels[channel].precue_pos;
		channels[channel].precue[0] = 0;
		status = load(channel, clip);
		channels[channel].base_pos = pos < 0 ? 0 : pos;
		notify(NOTIFY_CHANNEL_PRECUE_COUNT, channel);
	}
	pthread_mutex_unlock(&lock);
	return status;
}

int mira_precue_clear1(int h, int channel) {
	(void) h;
	pthread_mutex_lock(&lock);
	int ok = valid(channel);
	if (ok) { channels[channel].precue[0] = 0; notify(NOTIFY_CHANNEL_PRECUE_COUNT, channel); }
	pthread_mutex_unlock(&lock);
	return ok ? 0 : 6;
}

int mira_playlist_status(int h, int channel, int *state) { (void) h; put_int(state, 0); return valid(channel) ? 0 : 6; }
int mira_playlist_count(int h, int channel, int *count) { (void) h; put_int(count, 0); return valid(channel) ? 0 : 6; }
int mira_cmd_playlist_play_now(int h, int channel, int count) { (void) h; (void) count; return valid(channel) ? 0 : 6; }
int mira_cmd_playlist_play_next(int h, int channel, int count) { (void) h; (void) count; return valid(channel) ? 0 : 6; }
int mira_cmd_playlist_cue_now(int h, int channel, int count) { (void) h; (void) count; return valid(channel) ? 0 : 6; }
int mira_cmd_playlist_cue_next(int h, int channel, int count) { (void) h; (void) count; return valid(channel) ? 0 : 6; }
int mira_cmd_playlist_cue_list(int h, int channel) { (void) h; return valid(channel) ? 0 : 6; }

/* ---------- channel status ---------- */

#define CHANNEL_READ(expr) \
	(void) h; pthread_mutex_lock(&lock); int ok = valid(channel); if (ok) { Channel *c = &channels[channel]; (void) c; expr; } \
	pthread_mutex_unlock(&lock); return ok ? 0 : 6;

int mira_channel_speed(int h, int channel, double *rate) { CHANNEL_READ(if (rate) *rate = c->speed) }
int mira_channel_clip(int h, int channel, ReturnString *path) { CHANNEL_READ(put_string(path, c->clip)) }
int mira_channel_clip_length(int h, int channel, int *length) { CHANNEL_READ(put_int(length, length_of(c->clip))) }
int mira_channel_position(int h, int channel, int *pos) { CHANNEL_READ(put_int(pos, position_of(c))) }
int mira_channel_precue_count(int h, int channel, int *count) { CHANNEL_READ(put_int(count, c->precue[0] ? 1 : 0)) }
int mira_channel_status(int h, int channel, int *state) { CHANNEL_READ(put_int(state, c->status)) }
int mira_channel_repeat(int h, int channel, int *repeat) { CHANNEL_READ(put_int(repeat, c->repeat)) }
int mira_channel_angle(int h, int channel, int *angle, int *max_angles) { CHANNEL_READ(put_int(angle, c->angle); put_int(max_angles, 4)) }
int mira_channel_ee(int h, int channel, int *active, int *state) { CHANNEL_READ(put_int(active, c->ee); put_int(state, c->ee ? 1 : 0)) }

/* ---------- clips ---------- */

int mira_clip_exists(int h, const wchar_t *clip_name, int *exists) {
	(void) h;
	pthread_mutex_lock(&lock);
	put_int(exists, is_file(clip_name, NULL));
	pthread_mutex_unlock(&lock);
	return 0;
}

int mira_open_clip_metadata(int h, const wchar_t *clip_name, int *clip_handle) {
	(void) h;
	pthread_mutex_lock(&lock);
	int status = 2;
	if (!is_file(clip_name, NULL)) {
		set_error(L"no clip \"%ls\"", clip_name ? clip_name : L"");
		put_int(clip_handle, 0);
	} else {
		for (int i = 1; i < MAX_HANDLES; i++) {
			if (meta_handles[i]) continue;
			meta_handles[i] = meta_of(clip_name);
			put_int(clip_handle, i);
			status = 0;
			break;
		}
		if (status) { set_error(L"too many open clips"); put_int(clip_handle, 0); }
	}
	pthread_mutex_unlock(&lock);
	return status;
}

int mira_close_clip_metadata(int clip_handle) {
	pthread_mutex_lock(&lock);
	if (meta_handle(clip_handle)) meta_handles[clip_handle] = NULL;
	pthread_mutex_unlock(&lock);
	return 0;
}

#define META(expr) \
	pthread_mutex_lock(&lock); Meta *m = meta_handle(clip_handle); if (m) { expr; } else set_error(L"no clip handle %d", clip_handle); \
	pthread_mutex_unlock(&lock); return m ? 0 : 3;

static int file_time(Meta *m) { struct stat st; return is_file(m->path, &st) ? (int) st.st_mtime : 0; }

int mira_clip_video_standard(int clip_handle, int *value) { META(put_int(value, standard)) }
int mira_get_tracks(int clip_handle, int *tracks) { META(put_int(tracks, m->tracks)) }
int mira_clip_creator(int clip_handle, ReturnString *name) { META(put_string(name, m->creator)) }
int mira_clip_project(int clip_handle, ReturnString *name) { META(put_string(name, m->project)) }
int mira_clip_title(int clip_handle, ReturnString *name) { META(put_string(name, m->title)) }
int mira_clip_playback(int clip_handle, int *rate) { META(put_int(rate, m->playback)) }
int mira_clip_repeat(int clip_handle, int *count) { META(put_int(count, m->repeat)) }
int mira_clip_loop_in_point(int clip_handle, int *point) { META(put_int(point, 0)) }
int mira_clip_loop_out_point(int clip_handle, int *point) { META(put_int(point, length_of(m->path))) }
int mira_clip_length(int clip_handle, int *length) { META(put_int(length, length_of(m->path))) }
int mira_clip_is_readonly(int clip_handle, int *read_only) { META(put_int(read_only, m->readonly)) }
int mira_clip_recorded_timecode0(int clip_handle, int *high, int *low) { META(put_int(high, m->stripe_tc); put_int(low, 0)) }
int mira_clip_timecode_stripe(int clip_handle, int *timecode, int *flag) { META(put_int(timecode, m->stripe_tc); put_int(flag, m->stripe_flag)) }
int mira_clip_uuid(int clip_handle, ReturnString *name) { META(put_string(name, m->path)) }
int mira_clip_parent_uuid(int clip_handle, ReturnString *name) { META(put_string(name, L"")) }
int mira_clip_trim_start(int clip_handle, int *pos) { META(put_int(pos, 0)) }
int mira_clip_trim_end(int clip_handle, int *pos) { META(put_int(pos, length_of(m->path))) }
int mira_clip_timecode_source(int clip_handle, int *source) { META(put_int(source, m->tc_source)) }
int mira_clip_last_loaded(int clip_handle, int *t) { META(put_int(t, file_time(m))) }
int mira_clip_last_unloaded(int clip_handle, int *t) { META(put_int(t, file_time(m))) }
int mira_clip_last_played(int clip_handle, int *t) { META(put_int(t, file_time(m))) }
int mira_clip_metadata_last_edited(int clip_handle, int *t) { META(put_int(t, file_time(m))) }
int mira_clip_content_last_edited(int clip_handle, int *t) { META(put_int(t, file_time(m))) }

static int meta_key(Meta *m, const wchar_t *key) {
	for (int i = 0; i < m->kv_count; i++) if (wcscmp(m->keys[i], key) == 0) return i;
	return -1;
}

int mira_clip_has_meta(int clip_handle, const wchar_t *key, int *exists) { META(put_int(exists, meta_key(m, key) >= 0)) }
int mira_clip_get_meta(int clip_handle, const wchar_t *key, ReturnString *value) {
	META(int i = meta_key(m, key); put_string(value, i >= 0 ? m->values[i] : L""))
}
int mira_clip_set_meta(int clip_handle, const wchar_t *key, const wchar_t *value) {
	META(int i = meta_key(m, key);
		if (i < 0) {
			i = m->kv_count++;
			m->keys = realloc(m->keys, sizeof(*m->keys) * m->kv_count);
			m->values = realloc(m->values, sizeof(*m->values) * m->kv_count);
			wcsncpy(m->keys[i], key, NAME_LEN - 1); m->keys[i][NAME_LEN - 1] = 0;
		}
		wcsncpy(m->values[i], value, NAME_LEN - 1); m->values[i][NAME_LEN - 1] = 0)
}
int mira_clip_delete_meta(int clip_handle, const wchar_t *key) {
	META(int i = meta_key(m, key);
		if (i >= 0) {
			m->kv_count--;
			wcscpy(m->keys[i], m->keys[m->kv_count]);
			wcscpy(m->values[i], m->values[m->kv_count]);
		})
}

/* the metadata handle and the source, as the callers give them */
int mira_set_clip_timecode_source(int clip_handle, int source) { META(m->tc_source = source) }
/* the metadata handle, the stripe's timecode in frames and its flag */
int mira_set_clip_timecode_stripe(int clip_handle, int timecode, int flag) { META(m->stripe_tc = timecode; m->stripe_flag = flag) }

int mira_create_clip3(int h, int channel, const wchar_t *clip_name, int tracks, int clip_standard) {
	(void) h; (void) clip_standard;
	char path[4 * NAME_LEN];
	pthread_mutex_lock(&lock);
	int status = 0;
	if (!valid(channel)) status = 6;
	else if (to_path(clip_name, path, sizeof path) != 0) { set_error(L"bad clip name"); status = 6; }
	else if (is_file(clip_name, NULL)) { set_error(L"clip %ls exists", clip_name); status = 2; }
	else {
		for (char *p = path + strlen(ROOT) + 1; (p = strchr(p, '/')) != NULL; p++) { *p = 0; mkdir(path, 0777); *p = '/'; }
		FILE *f = fopen(path, "w");
		if (!f) { set_error(L"can't create %ls", clip_name); status = 2; }
		else { fputs("0\n", f); fclose(f); meta_of(clip_name)->tracks = tracks; }
	}
	pthread_mutex_unlock(&lock);
	return status;
}

/* ---------- lists and directories ---------- */

int mira_open_clip_list(int h, int *handle) { (void) h; pthread_mutex_lock(&lock); int s = open_list(0, 0, handle); pthread_mutex_unlock(&lock); return s; }
int mira_get_clip_name(int handle, ReturnString *name) { pthread_mutex_lock(&lock); int s = next_name(handle, name); pthread_mutex_unlock(&lock); return s; }
void mira_close_clip_list(int handle) { pthread_mutex_lock(&lock); close_list(handle); pthread_mutex_unlock(&lock); }
int mira_open_playlist_list(int h, int *handle) { (void) h; pthread_mutex_lock(&lock); int s = open_list(0, 1, handle); pthread_mutex_unlock(&lock); return s; }
int mira_get_playlist_name(int handle, ReturnString *name) { return mira_get_clip_name(handle, name); }
void mira_close_playlist_list(int handle) { mira_close_clip_list(handle); }
int mira_open_directory_list(int h, int *handle) { (void) h; pthread_mutex_lock(&lock); int s = open_list(1, 0, handle); pthread_mutex_unlock(&lock); return s; }
int mira_get_directory_name(int handle, ReturnString *name) { return mira_get_clip_name(handle, name); }
void mira_close_directory_list(int handle) { mira_close_clip_list(handle); }

int mira_create_directory(int h, const wchar_t *path) {
	(void) h;
	char dir[4 * NAME_LEN];
	pthread_mutex_lock(&lock);
	int status = 0;
	if (to_path(path, dir, sizeof dir) != 0) { set_error(L"bad folder name"); status = 6; }
	else if (mkdir(dir, 0777) != 0 && errno != EEXIST) { set_error(L"can't create %ls", path); status = 2; }
	pthread_mutex_unlock(&lock);
	return status;
}

int mira_track_clip_changes(int h) { (void) h; pthread_mutex_lock(&lock); track_clips(); pthread_mutex_unlock(&lock); return 0; }
int mira_track_change_deleted_clip(int h, ReturnString *path) { (void) h; return track_change(0, path); }
int mira_track_change_added_clip(int h, ReturnString *path) { (void) h; return track_change(1, path); }
int mira_track_change_changed_clip(int h, ReturnString *path) { (void) h; return track_change(2, path); }
int mira_track_directory_changes(int h) { (void) h; return 0; }
int mira_track_change_deleted_directory(int h, ReturnString *path) { (void) h; put_string(path, L""); return 0; }
int mira_track_change_added_directory(int h, ReturnString *path) { (void) h; put_string(path, L""); return 0; }

/* ---------- errors and notifications ---------- */

void mira_get_last_error(ReturnString *rs) { pthread_mutex_lock(&lock); put_string(rs, last_error); pthread_mutex_unlock(&lock); }

static void deadline(struct timespec *ts, int timeout_ms) {
	clock_gettime(CLOCK_REALTIME, ts);
	ts->tv_sec += timeout_ms / 1000;
	ts->tv_nsec += (long) (timeout_ms % 1000) * 1000000L;
	if (ts->tv_nsec >= 1000000000L) { ts->tv_sec++; ts->tv_nsec -= 1000000000L; }
}

int mira_get_notification(int h, int timeout_ms, int *type, int *arg) {
	(void) h;
	struct timespec ts;
	deadline(&ts, timeout_ms);
	pthread_mutex_lock(&lock);
	while (note_count == 0 && pthread_cond_timedwait(&changed, &lock, &ts) != ETIMEDOUT) ;
	if (note_count == 0) {
		put_int(type, NOTIFY_TIMEOUT); put_int(arg, 0);
	} else {
		put_int(type, notes[note_head][0]); put_int(arg, notes[note_head][1]);
		note_head = (note_head + 1) % MAX_QUEUE; note_count--;
	}
	pthread_mutex_unlock(&lock);
	return 0;
}

/* ---------- key/value stores: the store handle first, a timeout in milliseconds second ---------- */

static void kv_queue(KVHandle *k, int type, const wchar_t *key, const wchar_t *value) {
	if (k->count == MAX_QUEUE) return;
	KVChange *c = &k->queue[(k->head + k->count++) % MAX_QUEUE];
	c->type = type;
	wcsncpy(c->key, key, NAME_LEN - 1); c->key[NAME_LEN - 1] = 0;
	wcsncpy(c->value, value ? value : L"", NAME_LEN - 1); c->value[NAME_LEN - 1] = 0;
	pthread_cond_broadcast(&changed);
}

static KVHandle *kv_handle(int h) { return h > 0 && h < MAX_HANDLES && kv_handles[h].used ? &kv_handles[h] : NULL; }

int mira_open_kvstore(int h, const wchar_t *folder, const wchar_t *prefix, int create, int *store_handle) {
	(void) h; (void) prefix; (void) create;
	pthread_mutex_lock(&lock);
	KVStore *s = stores;
	while (s && wcscmp(s->folder, folder) != 0) s = s->next;
	if (!s) {
		s = calloc(1, sizeof(KVStore));
		wcsncpy(s->folder, folder, NAME_LEN - 1);
		s->next = stores;
		stores = s;
	}
	int status = 2;
	put_int(store_handle, 0);
	for (int i = 1; i < MAX_HANDLES; i++) {
		if (kv_handles[i].used) continue;
		kv_handles[i] = (KVHandle) { 1, s, calloc(MAX_QUEUE, sizeof(KVChange)), 0, 0 };
		for (KVEntry *e = s->entries; e; e = e->next) kv_queue(&kv_handles[i], 1, e->key, e->value);
		put_int(store_handle, i);
		status = 0;
		break;
	}
	pthread_mutex_unlock(&lock);
	return status;
}

int mira_kvstore_get_change(int store_handle, int timeout_ms, int *result, ReturnString *key, ReturnString *value) {
	struct timespec ts;
	deadline(&ts, timeout_ms);
	pthread_mutex_lock(&lock);
	KVHandle *k;
	while ((k = kv_handle(store_handle)) != NULL && k->count == 0 && pthread_cond_timedwait(&changed, &lock, &ts) != ETIMEDOUT) ;
	int status = KV_TIMEOUT;
	if (!k) status = 3;
	else if (k->count > 0) {
		KVChange *c = &k->queue[k->head];
		put_int(result, c->type); put_string(key, c->key); put_string(value, c->value);
		k->head = (k->head + 1) % MAX_QUEUE; k->count--;
		status = 0;
	}
	pthread_mutex_unlock(&lock);
	return status;
}

static int kv_change(int store_handle, const wchar_t *key, const wchar_t *value) {
	pthread_mutex_lock(&lock);
	KVHandle *k = kv_handle(store_handle);
	if (k) {
		KVEntry **e = &k->store->entries;
		while (*e && wcscmp((*e)->key, key) != 0) e = &(*e)->next;
		if (value) {
			if (!*e) { *e = calloc(1, sizeof(KVEntry)); wcsncpy((*e)->key, key, NAME_LEN - 1); }
			wcsncpy((*e)->value, value, NAME_LEN - 1);
		} else if (*e) {
			KVEntry *gone = *e; *e = gone->next; free(gone);
		}
		for (int i = 1; i < MAX_HANDLES; i++)
			if (kv_handles[i].used && kv_handles[i].store == k->store) kv_queue(&kv_handles[i], value ? 1 : 2, key, value);
	}
	pthread_mutex_unlock(&lock);
	return k ? 0 : 3;
}

int mira_kvstore_set(int store_handle, const wchar_t *key, const wchar_t *value) { return kv_change(store_handle, key, value ? value : L""); }
int mira_kvstore_erase(int store_handle, const wchar_t *key) { return kv_change(store_handle, key, NULL); }
int mira_kvstore_wait_scan(int store_handle, int timeout_ms) { (void) timeout_ms; return kv_handle(store_handle) ? 0 : 3; }
int mira_kvstore_flush(int store_handle, int timeout_ms) { (void) timeout_ms; return kv_handle(store_handle) ? 0 : 3; }

void mira_close_key_value_store(int store_handle) {
	pthread_mutex_lock(&lock);
	KVHandle *k = kv_handle(store_handle);
	if (k) { free(k->queue); k->used = 0; pthread_cond_broadcast(&changed); }
	pthread_mutex_unlock(&lock);
}
