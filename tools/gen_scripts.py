#!/usr/bin/env python3
"""Compiles the plain-text scripts in tools/scripts/ into the binary files BattleScreen.loadScript reads,
and tools/scripts/*.scene.txt into the .scene files SceneActions.loadScene reads.
Output: src/main/resources/NAME (scripts, no extension) and src/main/resources/NAME.scene.
Stdlib only. Run: python3 tools/gen_scripts.py

Script text: one instruction per line, '#' starts a comment outside quotes.
    var NAME VALUE          a local variable of the script (an int operand may name it)
    NAME:                   a label; execution starts at "main:" (else at the first line)
    COMMAND OPERANDS...     "text" is a string, numbers are ints (0x.. allowed), a bare word in an
                            int place is a local variable
    if NAME OP VALUE LABEL  OP is == != < <= > >=; NAME is any variable (global, local), read by name
Binary layout (big-endian):
    short localCount; {UTF name; int value}; short labelCount; {UTF name; short n; short index};
    short instrCount; {short code; byte pCount; int*; byte sCount; UTF*}
Ints at or above 0x100000 are variable slots; bigger literals (colours) become hidden locals.
"""
import os
import re
import struct
import sys

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
SRC = os.path.join(ROOT, 'tools', 'scripts')
OUT = os.path.join(ROOT, 'src', 'main', 'resources')
SLOT = 0x100000

# name: (code, operand kinds in source order); i int, s string, n variable name, l label, * rest strings
COMMANDS = {
    'end': (0, ''), 'goto': (1, 'l'), 'set': (3, 'ni'), 'add': (4, 'ni'), 'local': (5, 'ni'),
    'call': (6, 'l'), 'return': (7, ''), 'wait': (8, 'i'), 'waitframes': (9, 'i'), 'waitdialog': (10, ''),
    'waitscene': (11, ''), 'random': (12, 'ni'), 'print': (13, ''), 'waitkey': (14, ''),
    'global': (15, 'ni'), 'waiteffect': (16, 's'), 'menu': (17, 'i'), 'prompt': (18, ''), 'stage': (19, 'i'),
    'fade': (20, 'i'), 'task': (21, 'i'), 'jobchange': (22, ''), 'lock': (23, 'iiii'),
    'message': (100, 'sii'), 'toast': (101, 's'), 'weather': (102, 'iii'), 'say': (103, 'iis'),
    'caption': (104, 'iis'), 'ask': (105, 'sss'), 'choose': (106, 's*'), 'credits': (107, 'ss'),
    'script': (108, 's'), 'trigger': (109, 'iiiiiisii'), 'map': (110, 'sii'), 'loadslot': (111, 'i'),
    'saveslots': (112, 'i'), 'hero': (113, 'i'), 'scene': (114, 's'), 'todo': (115, ''), 'todo2': (116, ''),
    'walk': (117, 'iii'), 'boss': (118, 'iii'), 'sceneback': (119, ''), 'sceneend': (120, ''),
    'shake': (121, 'ii'), 'freeze': (122, 'ii'), 'flash': (123, 'iii'), 'splash': (124, 'i'),
    'todo3': (125, ''), 'noop': (126, ''), 'hide': (127, 'i'), 'actorsonly': (128, 'i'),
    'letterbox': (129, 'iiii'), 'bubble': (130, 'ii'), 'music': (131, 'si'), 'stopmusic': (132, ''),
    'showsprite': (133, 'iii'), 'sprite': (134, 'siiiii'), 'effect': (135, 'ssiiii'), 'camera': (136, 'ii'),
    'turn': (137, 'iii'), 'center': (138, 'ii'),
}
COMPARE = {'==': 0, '!=': 1, '<': 2, '<=': 3, '>': 4, '>=': 5}
TOKEN = re.compile(r'"([^"]*)"|(\S+)')


def tokens(line):
    out = []
    for m in TOKEN.finditer(line):
        if m.group(1) is not None:
            out.append(('s', m.group(1)))
        elif m.group(2).startswith('#'):
            break
        else:
            out.append(('w', m.group(2)))
    return out


def utf(s):
    b = s.encode('utf-8')
    return struct.pack('>H', len(b)) + b


def number(word):
    try:
        return int(word, 0)
    except ValueError:
        return None


def compile_script(path):
    local_names, local_values, labels, code = [], [], {}, []

    def int_operand(tok, where):
        kind, word = tok
        if kind == 's':
            sys.exit('%s: string where an int belongs' % where)
        v = number(word)
        if v is None:
            if word not in local_names:
                sys.exit('%s: unknown local %s' % (where, word))
            return SLOT + local_names.index(word)
        if v >= SLOT:
            name = '#%d' % v
            if name not in local_names:
                local_names.append(name)
                local_values.append(v)
            return SLOT + local_names.index(name)
        return v

    with open(path, encoding='utf-8') as f:
        lines = f.readlines()
    # locals first, so every slot is known before it is used
    for n, line in enumerate(lines, 1):
        t = tokens(line)
        if t and t[0] == ('w', 'var'):
            local_names.append(t[1][1])
            local_values.append(number(t[2][1]))
    for n, line in enumerate(lines, 1):
        where = '%s:%d' % (os.path.basename(path), n)
        t = tokens(line)
        if not t or t[0] == ('w', 'var'):
            continue
        if len(t) == 1 and t[0][0] == 'w' and t[0][1].endswith(':'):
            labels[t[0][1][:-1]] = len(code)
            continue
        op = t[0][1]
        ops = t[1:]
        if op == 'if':
            name, cmp, value, label = ops
            code.append((2, [COMPARE[cmp[1]], int_operand(value, where)], [label[1], name[1]]))
            continue
        if op not in COMMANDS:
            sys.exit('%s: unknown command %s' % (where, op))
        c, kinds = COMMANDS[op]
        if '*' not in kinds and len(ops) != len(kinds):
            sys.exit('%s: %s takes %d operands' % (where, op, len(kinds)))
        params, args = [], []
        for i, tok in enumerate(ops):
            k = kinds[min(i, len(kinds) - 1)]
            if k == 'i':
                params.append(int_operand(tok, where))
            else:
                args.append(tok[1])
        code.append((c, params, args))
    for c, params, args in code:
        if c in (1, 2, 6) and args[0] not in labels:
            sys.exit('%s: no label %s' % (path, args[0]))

    data = struct.pack('>h', len(local_names))
    for name, value in zip(local_names, local_values):
        data += utf(name) + struct.pack('>i', value)
    data += struct.pack('>h', len(labels))
    for name, index in labels.items():
        data += utf(name) + struct.pack('>hh', 0, index)
    data += struct.pack('>h', len(code))
    for c, params, args in code:
        data += struct.pack('>hb', c, len(params))
        for p in params:
            data += struct.pack('>i', p)
        data += struct.pack('>b', len(args))
        for a in args:
            data += utf(a)
    return data


def compile_scene(path):
    """id N / map NAME ("" or none: no map) / entry TYPE SPRITE ACTION X Y / record KIND VALUE / length N"""
    scene_id, map_name, entries, records, length = 0, '', [], [], 0
    with open(path, encoding='utf-8') as f:
        for line in f:
            t = [w for k, w in tokens(line)]
            if not t:
                continue
            if t[0] == 'id':
                scene_id = int(t[1], 0)
            elif t[0] == 'map':
                map_name = t[1] if len(t) > 1 else ''
            elif t[0] == 'entry':
                entries.append((int(t[1]), t[2], int(t[3]), int(t[4]), int(t[5])))
            elif t[0] == 'record':
                records.append((int(t[1]), int(t[2])))
            elif t[0] == 'length':
                length = int(t[1])
            else:
                sys.exit('%s: unknown line %s' % (path, line))
    data = struct.pack('>h', scene_id) + utf(map_name) + struct.pack('>b', len(entries))
    for typ, sprite, action, x, y in entries:
        data += struct.pack('>b', typ) + utf(sprite) + struct.pack('>hhh', action, x, y)
    data += struct.pack('>b', len(records))
    for kind, value in records:
        data += struct.pack('>bh', kind, value)
    return data + struct.pack('>h', length)


def main():
    for name in sorted(os.listdir(SRC)):
        path = os.path.join(SRC, name)
        if name.endswith('.scene.txt'):
            out, data = name[:-4], compile_scene(path)
        elif name.endswith('.txt'):
            out, data = name[:-4], compile_script(path)
        else:
            continue
        with open(os.path.join(OUT, out), 'wb') as f:
            f.write(data)
        print('wrote', out, len(data), 'bytes')


if __name__ == '__main__':
    main()
