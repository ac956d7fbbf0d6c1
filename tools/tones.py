#!/usr/bin/env python3
# Writes the game sounds of res/raw: one short plain tone each (8 kHz, 8-bit mono WAV, fading out).
import math, os, struct

RATE = 8000
TONES = {'cue_strike': (330, .10), 'cushion': (150, .12), 'ball_click': (1200, .05),
         'pocket': (110, .20), 'scratch': (520, .25)}

out = os.path.join(os.path.dirname(__file__), '..', 'res', 'raw')
for name, (freq, secs) in TONES.items():
    n = int(RATE * secs)
    data = bytes(int(128 + 100 * (1 - i / n) * math.sin(2 * math.pi * freq * i / RATE)) for i in range(n))
    hdr = b'RIFF' + struct.pack('<I', 36 + n) + b'WAVEfmt ' + struct.pack('<IHHIIHH', 16, 1, 1, RATE, RATE, 1, 8)
    open(os.path.join(out, name + '.wav'), 'wb').write(hdr + b'data' + struct.pack('<I', n) + data)
