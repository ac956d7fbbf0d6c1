#!/usr/bin/env python3
# Writes res/drawable-nodpi/snookerballs.png, the placeholder ball atlas of the snooker boards: a 4x4
# grid of plain cells, 0 the cue ball (white, a red dot for the training ball), 1 a red, 2..7 the
# colours by value (yellow, green, brown, blue, pink, black).
import os, struct, zlib

CELLS = [0xffffff, 0xd02020, 0xf5c400, 0x188a3a, 0x7a4a1a, 0x1f4fd0, 0xf080b0, 0x101010]

def main(path):
    w = h = 64
    px = []
    for y in range(h):
        for x in range(w):
            n = y // 16 * 4 + x // 16
            c = CELLS[n] if n < len(CELLS) else 0x808080
            if n == 0 and (x - 8) ** 2 + (y - 8) ** 2 <= 6:
                c = 0xd02020
            px.append(bytes(((c >> 16) & 255, (c >> 8) & 255, c & 255, 255)))
    raw = b''.join(b'\0' + b''.join(px[y * w:(y + 1) * w]) for y in range(h))
    ch = lambda t, d: struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d))
    open(path, 'wb').write(b'\x89PNG\r\n\x1a\n' + ch(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 6, 0, 0, 0))
                           + ch(b'IDAT', zlib.compress(raw, 9)) + ch(b'IEND', b''))

main(os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'res', 'drawable-nodpi', 'snookerballs.png'))
