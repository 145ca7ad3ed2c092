#!/usr/bin/env python3
"""Writes the .map files of tools/maps.txt into src/main/resources, in the layout MapScreen2.load
reads (big-endian, DataInputStream). It also writes tools/sprites-MAP-walls.txt with one flat
placeholder image for every wall rectangle; run tools/gen_sprites.py afterwards.

Spec, one command a line, '#' starts a comment. Tiles are 16 px, coordinates of open/block in tiles,
every other coordinate in pixels:
  map NAME W H                     start a map; every tile blocked
  sheet NAME                       tile sheet image (16x16 tiles: 0 open, 1 wall)
  clear RRGGBB                     clear colour
  room C0 R0 C1 R1                 open the rectangle and put wall images over the bands around it
  block C0 R0 C1 R1 [RRGGBB]       close the rectangle again, with a wall image over it
  enemy TYPE COL ROW               fixed enemy (SceneActions.spawnEnemy)
  decor SPRITE ACTION X Y W H [front|back|overlay]   animated sprite (the first front one gives the
                                   parallax rows: actions 0 and 1 of its sprite file)
  image NAME X Y W H [front|back|overlay]            still sprite
  actor TYPE X Y BEHAVIOR FACING   actor record (TYPE 0 = the hero's own start)
  trigger X Y W H KIND FLAG SCRIPT ACTORID PERSISTENT   script trigger (KIND 1 = on load)
  drift FILE X Y DX DY FRONT       drifting image
Stdlib only.  Run:  python3 tools/gen_maps.py
"""
import os, struct

HERE = os.path.dirname(os.path.abspath(__file__))
OUT = os.path.join(HERE, '..', 'src', 'main', 'resources')
TS = 16
WALL = '5a4632'


def utf(s):
    b = s.encode('utf-8')
    return struct.pack('>H', len(b)) + b


def i32(v):
    return struct.pack('>i', v)


def i16(v):
    return struct.pack('>h', v)


def i8(v):
    return struct.pack('>b', v)


def sprite_record(s):
    if s['anim']:
        o = i8(1) + i32(s['action']) + utf(s['name'])
    else:
        o = i8(0) + i8(0) + utf(s['name'])
    # extra is the depth offset: a still image's top-left is x,y, so its feet are h below
    return o + i32(s['x']) + i32(s['y']) + i32(s['w']) + i32(s['h']) + i16(0) + i16(0 if s['anim'] else s['h'])


def write_map(m):
    w, h, coll = m['w'], m['h'], m['coll']
    o = i8(len(m['sheets'])) + b''.join(utf(s) for s in m['sheets']) + utf('') + i32(TS) + i32(TS)
    o += i32(w) + i32(h)
    layers = 1 if m['sheets'] else 0
    o += i8(layers)
    cells = [(c, r) for c in range(w) for r in range(h)]       # column-major
    for _ in range(layers):
        o += b''.join(i32(1 if coll[r][c] else 0) for c, r in cells)
    for _ in range(layers):
        o += b''.join(i8(0) for _ in cells)
    o += b''.join(i8(coll[r][c]) for c, r in cells)
    o += i8(1 if m['enemies'] else 0)
    if m['enemies']:
        o += i32(len(m['enemies'])) + b''.join(i32(t) + i32(c) + i32(r) for t, c, r in m['enemies'])
    for layer in ('front', 'back', 'overlay'):
        sp = m[layer]
        o += i32(len(sp)) + b''.join(sprite_record(s) for s in sp)
    o += i32(len(m['actors'])) + b''.join(i32(x) + i32(y) + i32(t) + i8(b) + i8(f) for t, x, y, b, f in m['actors'])
    o += i32(len(m['triggers']))
    for x, y, tw, th, kind, flag, script, value, persistent in m['triggers']:
        o += i16(x) + i16(y) + i16(tw) + i16(th) + i8(kind) + i8(flag) + utf(script) + i16(value) + i8(persistent)
    o += i8(0)
    o += i8(len(m['drifts']))
    for f, x, y, dx, dy, front in m['drifts']:
        o += utf(f) + i16(x) + i16(y) + i8(dx) + i8(dy) + i8(front)
    o += i32(m['clear'])
    with open(os.path.join(OUT, m['name'] + '.map'), 'wb') as fh:
        fh.write(o)


def main():
    maps, walls, m = [], {}, None

    def wall(c0, r0, c1, r1, colour=WALL):
        if c1 < c0 or r1 < r0:
            return
        ww, wh = (c1 - c0 + 1) * TS, (r1 - r0 + 1) * TS
        name = 'W%s_%dx%d' % (colour, ww, wh)
        walls[name] = '%dx%d %s' % (ww, wh, colour)
        m['front'].append(dict(anim=False, name=name, x=c0 * TS, y=r0 * TS, w=ww, h=wh))

    def setrect(c0, r0, c1, r1, v):
        for r in range(r0, r1 + 1):
            for c in range(c0, c1 + 1):
                m['coll'][r][c] = v

    for line in open(os.path.join(HERE, 'maps.txt'), encoding='utf-8'):
        a = line.split('#')[0].split()
        if not a:
            continue
        cmd, n = a[0], [int(x) if x.lstrip('-').isdigit() else x for x in a[1:]]
        if cmd == 'map':
            m = dict(name=n[0], w=n[1], h=n[2], sheets=[], clear=0, enemies=[], front=[], back=[],
                     overlay=[], actors=[], triggers=[], drifts=[])
            m['coll'] = [[1] * m['w'] for _ in range(m['h'])]
            maps.append(m)
        elif cmd == 'sheet':
            m['sheets'].append(n[0])
        elif cmd == 'clear':
            m['clear'] = int(a[1], 16)
        elif cmd == 'room':
            c0, r0, c1, r1 = n
            setrect(c0, r0, c1, r1, 0)
            wall(0, 0, m['w'] - 1, r0 - 1)
            wall(0, r1 + 1, m['w'] - 1, m['h'] - 1)
            wall(0, r0, c0 - 1, r1)
            wall(c1 + 1, r0, m['w'] - 1, r1)
        elif cmd == 'block':
            setrect(n[0], n[1], n[2], n[3], 1)
            wall(n[0], n[1], n[2], n[3], a[5] if len(a) > 5 else WALL)
        elif cmd == 'enemy':
            m['enemies'].append(tuple(n))
        elif cmd == 'decor':
            m[n[6] if len(n) > 6 else 'front'].append(dict(anim=True, name=n[0], action=n[1], x=n[2], y=n[3], w=n[4], h=n[5]))
        elif cmd == 'image':
            m[n[5] if len(n) > 5 else 'front'].append(dict(anim=False, name=n[0], x=n[1], y=n[2], w=n[3], h=n[4]))
        elif cmd == 'actor':
            m['actors'].append(tuple(n))
        elif cmd == 'trigger':
            m['triggers'].append(tuple(n))
        elif cmd == 'drift':
            m['drifts'].append(tuple(n))
        else:
            raise SystemExit('maps.txt: unknown command ' + cmd)

    os.makedirs(OUT, exist_ok=True)
    for mp in maps:
        # the parallax rows come from the first animated front sprite, so it has to come first
        mp['front'].sort(key=lambda s: not s['anim'])
        write_map(mp)
    with open(os.path.join(HERE, 'sprites-MAP-walls.txt'), 'w', encoding='utf-8') as fh:
        fh.write('# written by tools/gen_maps.py: flat placeholder wall images of the maps\n')
        for name in sorted(walls):
            fh.write('image /%s %s\n' % (name, walls[name]))
    print('maps:', ' '.join(mp['name'] for mp in maps))


main()
