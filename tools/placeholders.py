#!/usr/bin/env python3
# Writes the placeholder PNGs of res/drawable and res/drawable-nodpi: one plain shape each.
import math, os, struct, zlib

def png(path, w, h, px):  # px: (r, g, b, a) tuples, or (r, g, b) for an opaque RGB file
    raw = b''.join(b'\0' + bytes(c for p in px[y*w:(y+1)*w] for c in p) for y in range(h))
    ch = lambda t, d: struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d))
    open(path, 'wb').write(b'\x89PNG\r\n\x1a\n' + ch(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 6 if len(px[0]) == 4 else 2, 0, 0, 0))
                           + ch(b'IDAT', zlib.compress(raw, 9)) + ch(b'IEND', b''))

def rgb(c, a=255): return ((c >> 16) & 255, (c >> 8) & 255, c & 255, a)

class Img:
    def __init__(s, w, h, bg=0): s.w, s.h, s.px = w, h, [rgb(bg, 255 if bg else 0)] * (w * h)
    def fill(s, test, c):
        for y in range(s.h):
            for x in range(s.w):
                if test(x + .5, y + .5): s.px[y * s.w + x] = c
        return s
    def rect(s, x0, y0, x1, y1, c): return s.fill(lambda x, y: x0 <= x < x1 and y0 <= y < y1, c)
    def disc(s, cx, cy, r, c, r0=0): return s.fill(lambda x, y: r0 * r0 <= (x-cx)**2 + (y-cy)**2 <= r * r, c)
    def hexa(s, cx, cy, r, c): return s.fill(lambda x, y: abs(y-cy) <= r * .866 and abs(x-cx) + abs(y-cy) * .577 <= r, c)
    def save(s, path): png(path, s.w, s.h, s.px)

BALL = [0xffffff, 0xf5c400, 0x1f4fd0, 0xd02020, 0x6a2a9a, 0xf07a10, 0x188a3a, 0x7a1a1a, 0x101010]

def icon(shape, c):
    i = Img(32, 32)
    {'disc': lambda: i.disc(16, 16, 14, rgb(c)), 'square': lambda: i.rect(3, 3, 29, 29, rgb(c)),
     'hex': lambda: i.hexa(16, 16, 14, rgb(c)), 'rect': lambda: i.rect(2, 8, 30, 24, rgb(c)),
     'stripe': lambda: i.disc(16, 16, 14, rgb(0xffffff)).fill(lambda x, y: (x-16)**2 + (y-16)**2 <= 196 and 10 <= y < 22, rgb(c)),
     'ring': lambda: i.disc(16, 16, 14, rgb(c), 9), 'tri': lambda: i.fill(lambda x, y: 3 <= y <= 28 and abs(x-16) <= (y-3) * .52, rgb(c))}[shape]()
    return i

def ball_atlas(stripe_bg):
    i = Img(64, 64)
    for n in range(16):
        x0, y0 = n % 4 * 16, n // 4 * 16
        if n == 0:
            i.rect(x0, y0, x0 + 16, y0 + 16, rgb(0xffffff)).disc(x0 + 8, y0 + 8, 2.5, rgb(0xd02020))
        elif n <= 8:
            i.rect(x0, y0, x0 + 16, y0 + 16, rgb(BALL[n]))
        else:
            i.rect(x0, y0, x0 + 16, y0 + 16, rgb(stripe_bg)).rect(x0, y0 + 5, x0 + 16, y0 + 11, rgb(BALL[n - 8]))
    return i

def board():
    i = Img(512, 256, 0xf2f2f2)
    i.rect(480, 0, 512, 32, rgb(0, 0)).disc(496, 16, 14, rgb(0xffffff, 200))            # pocket pointer
    i.rect(480, 70, 512, 128, rgb(0, 0)).disc(496, 99, 14, rgb(0, 110))                  # ball shadow
    i.rect(448, 192, 512, 256, rgb(0, 0)).disc(480, 224, 28, rgb(0, 110))                # ball shadow
    i.rect(480, 128, 512, 160, rgb(0xffffff)).disc(496, 144, 14, rgb(0x909090))          # table shadow
    i.rect(402, 192, 446, 256, rgb(0x909090))                                            # table shadow
    return i

def main(res):
    d, g = os.path.join(res, 'drawable'), os.path.join(res, 'drawable-nodpi')
    for p in (d, g): os.makedirs(p, exist_ok=True)
    icons = {'scrm': ('square', 0xc8a060), 'hcrm': ('hex', 0xc8a060), 'rcrm': ('disc', 0xc8a060), 'crok': ('disc', 0x8a5a2a),
             'pool8': ('disc', 0x9a9a9a), 'pool9': ('stripe', 0xf5c400), 'pool8uk': ('disc', 0xff70b0), 'pool10': ('stripe', 0x1f4fd0),
             'pool3': ('tri', 0xd02020), 'pool7ball': ('disc', 0xa0603a), 'pool6': ('disc', 0x188a3a), 'pool14_1': ('disc', 0xa060e0),
             'rotnpool': ('disc', 0xf07a10), 'onepocket': ('disc', 0x1f4fd0), 'caromblrd': ('disc', 0xf5f5f0), 'blrd4ball': ('hex', 0xf5c400),
             'pooldrill': ('square', 0x2a8ad0), 'snooker': ('disc', 0xd02020), 'snooker6': ('disc', 0xe05050), 'snooker10': ('hex', 0xd02020),
             'poolrect': ('rect', 0x1e6e32), 'poolrnd': ('disc', 0x1e6e32), 'poolhex': ('hex', 0x1e6e32), 'radio': ('disc', 0x30c030),
             'snkr_col': ('ring', 0xffffff), 'pool_sol': ('disc', 0x40c0ff), 'pool_stp': ('stripe', 0x30c030)}
    for name, (shape, c) in icons.items(): icon(shape, c).save(os.path.join(d, name + '.png'))
    board().save(os.path.join(g, 'pool_table.png'))
    board().save(os.path.join(g, 'pool_table_round.png'))
    for n, c in (('pool_border', 0x6b3a1a), ('pool_border2', 0x3a1e0c), ('pool_border3', 0x202020), ('pool_border4', 0xc89a5a)):
        Img(32, 32, c).save(os.path.join(g, n + '.png'))
    Img(64, 64, 0x000000).disc(32, 32, 30, rgb(0xffffff), 27).save(os.path.join(g, 'dmarker_mm.png'))
    for k in range(1, 16):
        hue = (k - 1) / 15.0
        c = tuple(int(90 + 100 * (0.5 + 0.5 * math.cos(2 * math.pi * (hue + o)))) for o in (0, 1/3, 2/3))
        Img(400, 64, (c[0] << 16) | (c[1] << 8) | c[2]).rect(0, 0, 12, 64, rgb(0x3050c0)).save(os.path.join(g, 'cue%02d.png' % k))
    ball_atlas(0xffffff).save(os.path.join(g, 'poolballs0.png'))
    for k in range(3, 14):
        ball_atlas(0xffffff - (k - 2) * 0x080808).save(os.path.join(g, 'poolballs%d.png' % k))
    Img(64, 64, 0x808080).rect(0, 0, 32, 32, rgb(0xffffff)).disc(16, 16, 3, rgb(0xd02020)) \
        .rect(32, 0, 64, 32, rgb(0xf5c400)).rect(0, 32, 32, 64, rgb(0xd02020)).save(os.path.join(g, 'billiardballs2.png'))

    # UK 8-ball: seven reds, seven yellows and the black; the group marks of its score panel
    uk = ball_atlas(0xffffff)
    for n in list(range(1, 8)) + list(range(9, 16)):
        uk.rect(n % 4 * 16, n // 4 * 16, n % 4 * 16 + 16, n // 4 * 16 + 16, rgb(0xd02020 if n < 8 else 0xf5c400))
    uk.save(os.path.join(g, 'poolballsuk.png'))
    icon('square', 0xd02020).save(os.path.join(d, 'pooluk_red.png'))
    icon('square', 0xf5c400).save(os.path.join(d, 'pooluk_yellow.png'))

    # Snooker ball atlas, a 4x4 grid: 0 the cue ball (white, a red dot for the training ball), 1 a red,
    # 2..7 the colours by value (yellow, green, brown, blue, pink, black)
    sn = Img(64, 64, 0x808080)
    for n, c in enumerate([0xffffff, 0xd02020, 0xf5c400, 0x188a3a, 0x7a4a1a, 0x1f4fd0, 0xf080b0, 0x101010]):
        sn.rect(n % 4 * 16, n // 4 * 16, n % 4 * 16 + 16, n // 4 * 16 + 16, rgb(c))
    sn.disc(8.5, 8.5, 6 ** .5, rgb(0xd02020)).save(os.path.join(g, 'snookerballs.png'))

    # Carrom and crokinole (RGB files): a plain board, and the coins' colour cells (white, black,
    # the red queen, the blue striker, the grey pegs)
    png(os.path.join(g, 'carrom_board.png'), 8, 8, [(0xe6, 0xc8, 0x94)] * 64)
    coins = [(0xf4, 0xec, 0xd8), (0x22, 0x22, 0x22), (0xc8, 0x1e, 0x1e), (0x2a, 0x6f, 0xd0), (0x70, 0x70, 0x70)]
    png(os.path.join(g, 'carrom_coins.png'), 20, 4, [coins[x // 4] for y in range(4) for x in range(20)])

main(os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'res'))
