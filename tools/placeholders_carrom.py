#!/usr/bin/env python3
# Writes the carrom and crokinole placeholders of res/drawable-nodpi: a plain board, and the
# coins' colour cells (white, black, the red queen, the blue striker, the grey pegs).
import os, struct, zlib

def png(path, w, h, cols):
    raw = b''.join(b'\0' + b''.join(bytes(cols[x * len(cols) // w]) for x in range(w)) for y in range(h))
    ch = lambda t, d: struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d))
    open(path, 'wb').write(b'\x89PNG\r\n\x1a\n' + ch(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0))
                           + ch(b'IDAT', zlib.compress(raw, 9)) + ch(b'IEND', b''))

d = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'res', 'drawable-nodpi')
png(os.path.join(d, 'carrom_board.png'), 8, 8, [(0xe6, 0xc8, 0x94)])
png(os.path.join(d, 'carrom_coins.png'), 20, 4, [(0xf4, 0xec, 0xd8), (0x22, 0x22, 0x22), (0xc8, 0x1e, 0x1e),
                                                 (0x2a, 0x6f, 0xd0), (0x70, 0x70, 0x70)])
