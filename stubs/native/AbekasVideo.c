/*
 * Stand-in for the Abekas video library (a device's, not rebuilt). It remembers which window
 * paints which channel until AbekasVideoPaintEnd, and gives the frames of channels 0-11 as a plain
 * moving pattern that differs by channel; other channels are refused.
 */
#include <pthread.h>
#include <stdint.h>

#define CHANNELS 12
#define WINDOWS 256

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static int windows[WINDOWS], channels_of[WINDOWS], painting = 0;
static unsigned int frames[CHANNELS];
static int open_count[CHANNELS];

static int valid(int channel) { return channel >= 0 && channel < CHANNELS; }

static int find(int window) {
	for (int i = 0; i < painting; i++) if (windows[i] == window) return i;
	return -1;
}

/* the window shows the channel from now on */
int AbekasVideoPaint(int window, int channel) {
	if (!valid(channel)) return -1;
	pthread_mutex_lock(&lock);
	int i = find(window);
	if (i < 0 && painting < WINDOWS) i = painting++;
	if (i >= 0) { windows[i] = window; channels_of[i] = channel; }
	pthread_mutex_unlock(&lock);
	return i >= 0 ? 0 : -1;
}

int AbekasVideoPaintEnd(int window) {
	pthread_mutex_lock(&lock);
	int i = find(window);
	if (i >= 0) { painting--; windows[i] = windows[painting]; channels_of[i] = channels_of[painting]; }
	pthread_mutex_unlock(&lock);
	return i >= 0 ? 0 : -1;
}

/* the channel the window paints, or -1 */
int AbekasVideoPaintedChannel(int window) {
	pthread_mutex_lock(&lock);
	int i = find(window);
	int channel = i >= 0 ? channels_of[i] : -1;
	pthread_mutex_unlock(&lock);
	return channel;
}

int AbekasVideoOpen(int channel) {
	if (!valid(channel)) return -1;
	pthread_mutex_lock(&lock);
	open_count[channel]++;
	pthread_mutex_unlock(&lock);
	return 0;
}

int AbekasVideoClose(int channel) {
	if (!valid(channel)) return -1;
	pthread_mutex_lock(&lock);
	if (open_count[channel] > 0) open_count[channel]--;
	pthread_mutex_unlock(&lock);
	return 0;
}

/* the channel's next frame into argb (width x height): eight bars of the channel's hue moving
   one pixel a frame; answers the frame's number, or -1 for a channel that is not open */
int AbekasVideoGetFrame(int channel, int32_t *argb, int width, int height) {
	if (!valid(channel) || !argb || width <= 0 || height <= 0) return -1;
	pthread_mutex_lock(&lock);
	int open = open_count[channel] > 0;
	unsigned int frame = open ? frames[channel]++ : 0;
	pthread_mutex_unlock(&lock);
	if (!open) return -1;
	int bar = width / 8 > 0 ? width / 8 : 1;
	for (int y = 0; y < height; y++) {
		for (int x = 0; x < width; x++) {
			int level = 255 - (((x + (int) frame) / bar) % 8) * 32;
			int r = (channel & 1) ? level : level / 4, g = (channel & 2) ? level : level / 4, b = (channel & 4) || channel >= 8 ? level : level / 4;
			argb[y * width + x] = (int32_t) (0xFF000000u | (unsigned) (r << 16) | (unsigned) (g << 8) | (unsigned) b);
		}
	}
	return (int) (frame & 0x7FFFFFFF);
}
