#!/usr/bin/env python3
"""Writes the sprite files and the blank placeholder images into src/main/resources.

Reads tools/sprites.txt and every tools/sprites-*.txt.
Stdlib only.  Run:  python3 tools/gen_sprites.py
"""
import glob, os, struct, sys, zlib

HERE = os.path.dirname(os.path.abspath(__file__))
OUT = os.path.join(HERE, '..', 'src', 'main', 'resources')


def res_path(name):
    return os.path.join(OUT, name.lstrip('/'))


def colour(s):
    if len(s) == 6:
        s += 'ff'
    v = int(s, 16)
    return ((v >> 24) & 255, (v >> 16) & 255, (v >> 8) & 255, v & 255)


def chunk(tag, data):
    return struct.pack('>I', len(data)) + tag + data + struct.pack('>I', zlib.crc32(tag + data) & 0xffffffff)


def idat(w, h, index=1):
    # indexed, 8 bit, every pixel the same palette index (index 0 is the transparent one)
    return zlib.compress(b''.join(b'\0' + bytes([index]) * w for _ in range(h)))


def write_png(path, w, h, rgba):
    r, g, b, a = rgba
    data = (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 3, 0, 0, 0))
            + chunk(b'PLTE', bytes([0, 0, 0, r, g, b])))
    data += chunk(b'tRNS', bytes([0, a]))
    data += chunk(b'IDAT', idat(w, h)) + chunk(b'IEND', b'')
    with open(path, 'wb') as f:
        f.write(data)


def write_pi(path, w, h, rgba):
    # PngLoader's pair: name.p = type, entries, depth, RGB palette; name.i = w, h, transparent flag, IDAT
    r, g, b, a = rgba
    if a == 0:
        r = g = b = 0
    with open(path + '.p', 'wb') as f:
        f.write(bytes([3, 2, 8, 0, 0, 0, r, g, b]))
    with open(path + '.i', 'wb') as f:
        f.write(struct.pack('>IIB', w, h, 1 if a == 0 else 0) + idat(w, h, 0 if a == 0 else 1))


def write_image(name, w, h, rgba):
    p = res_path(name)
    os.makedirs(os.path.dirname(p), exist_ok=True)
    if name.endswith('.png'):
        write_png(p, w, h, rgba)
    else:
        write_pi(p, w, h, rgba)


class Frame:
    def __init__(self):
        self.size = None
        self.parts = []
        self.rects = []


class Sprite:
    def __init__(self, name):
        self.name = name
        self.images = []
        self.frames = {}
        self.actions = {}


def rng(s):
    if '-' in s:
        a, b = s.split('-')
        return list(range(int(a), int(b) + 1))
    return [int(s)]


def img_index(sp, im):
    if im.isdigit():
        return int(im)
    for n in (im, '/' + im, '/' + im + '.png', im + '.png'):
        if n in sp.images:
            return sp.images.index(n)
    raise ValueError('no img %s in sprite %s' % (im, sp.name))


def size(s):
    w, h = s.lower().split('x')
    return int(w), int(h)


def parse(lines, images, sprites):
    sp = None
    cur = []        # frames or actions the part/rect/step lines go to
    origin = (0, 0)
    for no, line in lines:
        t = line.split('#', 1)[0].split()
        if not t:
            continue
        k = t[0]
        try:
            if k == 'image':
                w, h = size(t[2])
                images[t[1]] = (w, h, colour(t[3]) if len(t) > 3 else (0, 0, 0, 0))
            elif k == 'sprite':
                # naming a sprite again reopens it (another file can add frames, rects, actions)
                sp = sprites.get(t[1]) or Sprite(t[1])
                sprites[t[1]] = sp
                origin = (0, 0)
                if len(t) >= 5 and t[2] == 'origin':
                    origin = (int(t[3]), int(t[4]))
                cur = []
            elif k == 'img':
                w, h = size(t[2])
                images[t[1]] = (w, h, colour(t[3]) if len(t) > 3 else (0, 0, 0, 0))
                sp.images.append(t[1])
            elif k in ('frame', 'frames'):
                cur = []
                for i in rng(t[1]):
                    f = sp.frames.setdefault(i, Frame())
                    if 'add' not in t[2:]:
                        f.parts, f.rects = [], []
                    if len(t) > 2 and t[2] != 'add':
                        f.size = size(t[2])
                    cur.append(f)
            elif k == 'part':
                im = t[1]
                idx = img_index(sp, im)
                sx, sy, w, h, dx, dy = [int(v) for v in t[2:8]]
                tr = int(t[8]) if len(t) > 8 else 0
                # dx, dy are from the anchor (the origin applies to fill, brect and rect lines only)
                for f in cur:
                    f.parts.append((idx, sx, sy, w, h, tr, dx, dy))
            elif k in ('fill', 'brect', 'brects'):
                # fill IMG x y w h: a part of IMG covering the box; brect(s): the rect(s) and a fill each
                im = t[1]
                idx = img_index(sp, im)
                v = [int(x) for x in t[2:]]
                boxes = [v[:4]] if k != 'brects' else [(v[1] + j * v[5], v[2] + j * v[6], v[3], v[4]) for j in range(v[0])]
                for f in cur:
                    for x, y, w, h in boxes:
                        f.parts.append((idx, 0, 0, w, h, 0, x - origin[0], y - origin[1]))
                        if k != 'fill':
                            f.rects.append((x - origin[0], y - origin[1], w, h))
            elif k == 'rect':
                x, y, w, h = [int(v) for v in t[1:5]]
                for f in cur:
                    f.rects.append((x - origin[0], y - origin[1], w, h))
            elif k == 'rects':
                n, x, y, w, h, dx, dy = [int(v) for v in t[1:8]]
                for f in cur:
                    for j in range(n):
                        f.rects.append((x + j * dx - origin[0], y + j * dy - origin[1], w, h))
            elif k in ('action', 'actions'):
                cur = []
                flags = (1 if 'collision' in t[2:] else 0) | (2 if 'active' in t[2:] else 0)
                for i in rng(t[1]):
                    a = sp.actions[i] = [flags, []]
                    cur.append(a)
            elif k == 'step':
                fr = int(t[1])
                ticks = int(t[2]) if len(t) > 2 else 1
                for a in cur:
                    a[1].append((fr, ticks))
            elif k == 'steps':
                lo, hi = [int(v) for v in t[1].split('-')]
                ticks = int(t[2]) if len(t) > 2 else 1
                for a in cur:
                    for fr in range(lo, hi + 1):
                        a[1].append((fr, ticks))
            else:
                raise ValueError('unknown word ' + k)
        except Exception as e:
            sys.exit('%s: %s: %s' % (no, line.strip(), e))


def frame_size(f):
    if f.size:
        return f.size
    if not f.parts:
        return (16, 16)
    return (max(p[6] + p[3] for p in f.parts) - min(p[6] for p in f.parts),
            max(p[7] + p[4] for p in f.parts) - min(p[7] for p in f.parts))


def write_sprite(sp, images):
    for i, f in sp.frames.items():
        for p in f.parts:
            w, h = images[sp.images[p[0]]][:2]
            if p[1] + p[3] > w or p[2] + p[4] > h:
                sys.exit('%s frame %d: part %r outside image %s %dx%d' % (sp.name, i, p, sp.images[p[0]], w, h))
    if sp.frames and not sp.actions:
        sp.actions[0] = [0, [(0, 1)]]
    b = bytearray()
    def utf(s):
        d = s.encode('utf-8')
        b.extend(struct.pack('>H', len(d)) + d)
    b += struct.pack('>h', len(sp.images))
    for im in sp.images:
        utf(im)
    n = max(sp.frames) + 1 if sp.frames else 0
    b += struct.pack('>h', n)
    for i in range(n):
        f = sp.frames.get(i, Frame())
        w, h = frame_size(f)
        b += struct.pack('>hhb', w, h, len(f.parts))
        for p in f.parts:
            b += struct.pack('>bhhhhbhh', *p)
        b += struct.pack('>b', len(f.rects))
        for r in f.rects:
            b += struct.pack('>hhhh', *r)
    n = max(sp.actions) + 1 if sp.actions else 0
    b += struct.pack('>h', n)
    for i in range(n):
        flags, steps = sp.actions.get(i, [0, [(0, 1)]])
        steps = steps or [(0, 1)]
        b += struct.pack('>bb', flags, len(steps))
        for fr, ticks in steps:
            b += struct.pack('>hb', fr, ticks)
    p = res_path(sp.name)
    os.makedirs(os.path.dirname(p), exist_ok=True)
    with open(p, 'wb') as f:
        f.write(bytes(b))


def main():
    files = [os.path.join(HERE, 'sprites.txt')] + sorted(glob.glob(os.path.join(HERE, 'sprites-*.txt')))
    images, sprites = {}, {}
    for fn in files:
        if os.path.exists(fn):
            with open(fn, encoding='utf-8') as f:
                parse([('%s:%d' % (os.path.basename(fn), i + 1), l) for i, l in enumerate(f)], images, sprites)
    for name, (w, h, c) in sorted(images.items()):
        write_image(name, w, h, c)
    for sp in sprites.values():
        write_sprite(sp, images)
    print('%d images, %d sprites' % (len(images), len(sprites)))


if __name__ == '__main__':
    main()
