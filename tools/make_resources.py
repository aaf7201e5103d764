#!/usr/bin/env python3
"""Writes every resource the game loads into src/main/resources.

Run: python3 tools/make_resources.py   (standard library only)

Art is blank placeholder: each PNG is one plain colour (or fully transparent)
of the size the drawing code assumes. Data files are the plainest form their
readers accept. Byte layouts follow the readers in GameCanvas and SpriteSet.
"""
import math
import os
import struct
import zlib

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources')

CLEAR, WHITE, GREEN = (0, 0, 0, 0), (255, 255, 255, 255), (40, 130, 40, 255)


# ---------------------------------------------------------------- PNG images
def png(w, h, colour, right=None):
    """RGBA PNG of one colour; with `right`, pixels x >= 8 take that colour (tile sheet)."""
    def row(c, n):
        return bytes(c) * n
    line = b'\0' + (row(colour, w) if right is None else row(colour, 8) + row(right, w - 8))

    def chunk(kind, data):
        return (struct.pack('>I', len(data)) + kind + data
                + struct.pack('>I', zlib.crc32(kind + data) & 0xFFFFFFFF))
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 6, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(line * h, 9)) + chunk(b'IEND', b''))


# gfx.bin images, in index order (GameCanvas.loadImages; SpriteSet.getNamedImage)
GFX = [
    (24, 24, CLEAR),                  # 0  "cup.png" sprite sheet
    (13, 380, (200, 200, 200, 255)),  # 1  team flags, 38 flags of 13x10
    (7, 84, CLEAR),                   # 2  clock/score digits, 12 rows of 7
    (5, 258, CLEAR),                  # 3  small font, 43 rows of 6
    (6, 6, (255, 255, 0, 255)),       # 4  "goal.png" overlay sheet
    (5, 5, WHITE),                    # 5  "menu_ball.png"
    (17, 748, CLEAR),                 # 6  big font, 44 rows of 17 (digits in rows 34-43)
    (8, 248, CLEAR),                  # 7  small-caps font, 31 rows of 8
    (30, 150, CLEAR),                 # 8  goal banner, 5 tiles of 30x30
    (20, 230, CLEAR),                 # 9  big score digits, 10 rows of 23
    (16, 8, GREEN, WHITE),            # 10 "pitch_3.png" tile sheet: tile 0 green, tile 1 white
    (8, 8, GREEN),                    # 11 "pitch_other.png"
    (6, 3, (64, 64, 64, 255)),        # 12 "shadow.png"
]
SIZE = {'cup.png': GFX[0][:2], 'goal.png': GFX[4][:2], 'menu_ball.png': GFX[5][:2],
        'pitch_3.png': GFX[10][:2], 'pitch_other.png': GFX[11][:2], 'shadow.png': GFX[12][:2]}


def table_le(blobs):
    """u32 LE count (blobs + 1), that many LE u32 offsets, then the blobs (gfx.bin, sound.bin)."""
    n = len(blobs) + 1
    offs = [4 + 4 * n]
    for b in blobs:
        offs.append(offs[-1] + len(b))
    return struct.pack('<%dI' % (n + 1), n, *offs) + b''.join(blobs)


# ---------------------------------------------------------------- strings (o.bin section 0)
M = [None] * 208


def put(i, *texts):
    M[i:i + len(texts)] = texts


put(0, 'KICK OFF', 'THROW IN', 'GOAL KICK', 'CORNER', 'FREE KICK', 'PENALTY', 'FOUL',
    'OFFSIDE', 'RETAKE')
put(9, 'FRIENDLY', 'QUICK MATCH', 'WORLD CUP', 'CLUB CUP', 'SETTINGS', 'ABOUT', 'EXIT')
put(16, 'DURATION', 'DIFFICULTY', 'EXTRA TIME', 'MINUTES')
put(20, 'P', 'W', 'D', 'L', 'GD', 'PTS')                  # standings columns
put(26, 'MAIN MENU', 'REMATCH', 'NEXT ROUND', 'NEXT', 'BACK')
put(31, 'SOUND', 'KEYS', 'HELP', 'RESUME', 'SQUAD', 'SETTINGS', 'QUIT MATCH')
put(38, 'EASY', 'NORMAL', 'HARD', 'PLAYER', 'TEAM', 'MATCH', 'HOME', 'AWAY', 'YES', 'NO',
    'NEW', 'CONTINUE')
put(50, 'GK', 'RB', 'CB', 'LB', 'RM', 'CM', 'LM', 'RW', 'ST', 'LW')   # position codes 1..10
put(60, 'ATT', 'DEF', 'PAS', 'SPD', 'STATS', 'PRESS ANY KEY', 'SELECT TEAMS', 'LINE UP')
put(68, 'CHOOSE', 'CHOOSE KIT', 'MATCH OPTIONS', 'TEAM LINE UP', 'MAIN MENU', 'TOURNAMENT',
    'STANDINGS', 'RESULTS', 'SETTINGS', 'CHOOSE YOUR TEAM', ' TEAMS', 'MATCHES', ' SIDES',
    'WINNER', 'DRAW')
put(83, 'PAUSE', 'KITS', 'STANDINGS', 'OPTIONS', 'RESULTS', 'FULL TIME', 'GROUP STAGE',
    'FINAL', 'WELCOME TO THE MATCH', 'THE TEAMS COME OUT')
ROLES = ('DESIGN PROGRAMMING GRAPHICS ANIMATION SOUND MUSIC LEVELS TESTING PRODUCTION SUPPORT '
         'TOOLS MANUAL QUALITY TRAINING STATISTICS MANAGEMENT PLANNING RESEARCH TRANSLATION '
         'COACHING LOGISTICS SCOUTING').split()
# Credits 93..144 ([96] is skipped by the scroll; [97] becomes MIDlet-1, [98] gets the version)
CREDITS = ['A FOOTBALL GAME', 'FOR MOBILE PHONES', 'TITLE', 'CREDITS', '', 'VERSION ']
for r in ROLES:
    CREDITS += [r, 'THE %s TEAM' % r]
put(93, *CREDITS + ['THANK YOU FOR PLAYING', 'THE END'])
HELP = ['USE THE ARROW KEYS', 'TO MOVE YOUR PLAYER.', 'PRESS FIRE TO PASS', 'OR TO TACKLE.',
        'PRESS 5 OR 6 TO SHOOT.', 'THE MARKED PLAYER', 'IS THE ONE YOU MOVE.', 'AT A SET PIECE',
        'TURN THE AIM WITH', 'THE ARROW KEYS', 'AND PRESS FIRE.', 'THE RIGHT SOFT KEY', 'PAUSES THE MATCH.']
put(145, *HELP)
put(158, *['USE THE NUMBER KEYS', 'TO MOVE YOUR PLAYER.', 'PRESS THE CENTRE KEY', 'TO PASS OR TACKLE.']
    + HELP[4:])                                            # alternate key layout
put(171, 'ELIMINATED', 'FIRST HALF', 'SECOND HALF', 'EXTRA TIME', 'EXTRA TIME',
    'NEXT MATCHES', 'CONTROLS ', 'SELECT', 'OK', 'CONGRATULATIONS', 'WORLD CUP',
    'START A NEW CUP', 'NO SAVED CUP', 'GROUP ', 'ROUND', 'MATCH DAY', 'TABLE', 'TIME UP',
    'FIXED', 'RANDOM', ' QUICK')
# Image keys: compared by SpriteSet.getNamedImage, never opened as files.
put(192, 'menu_ball.png', 'shadow.png', 'goal.png', 'cup.png', 'pitch_3.png', '', '')
put(199, *['pitch_other.png'] * 9)
TILE_SHEET_ID = 196                                            # tile sheet name (playfield tileSheetId)
assert len(M) == 208 and None not in M and len(M[176]) >= 10
assert all(set(s) <= set("ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789 .-'") for s in M[:192])


# ---------------------------------------------------------------- o.bin
def u16(*v):
    return struct.pack('>%dH' % len(v), *v)


def s16(*v):
    return struct.pack('>%dh' % len(v), *v)


def indexed(entries):
    """u16 count, s32 cumulative end of each entry, entries (playfield and scene sections)."""
    ends, total = [], 0
    for e in entries:
        total += len(e)
        ends.append(total)
    return u16(len(entries)) + struct.pack('>%di' % len(ends), *ends) + b''.join(entries)


def strings():
    out = u16(len(M)) + bytes(4 * len(M))                  # offset table is skipped
    for s in M:
        b = s.encode('ascii')
        out += u16(len(b)) + b
    return out


def playfield():
    cols, rows = 152, 83                                   # px = 88 + x, py = 104 + y * 3 / 4
    tiles = [[0] * cols for _ in range(rows)]
    for r in range(13, 70):
        tiles[r][11] = tiles[r][141] = tiles[r][76] = 1    # goal lines and halfway line
    for c in range(11, 142):
        tiles[13][c] = tiles[69][c] = 1                    # touchlines
    data = bytes(b for line in tiles for t in line for b in (0, t))
    return indexed([u16(TILE_SHEET_ID, cols, rows, 8, 8) + data])


def entry(kind, sset, x, y, bounds):
    return u16(16) + bytes([kind, sset, 0, 0]) + s16(x, y, *bounds)


def scene():
    man, ball = (-8, -24, 8, 0), (-3, -6, 3, 0)
    home = [(p[0], p[1]) for p in FORMATIONS[0][1][1:]]
    out = [entry(2, 2, 520, 300, ball), entry(1, 1, 20, 300, man), entry(1, 1, 1020, 300, man)]
    out += [entry(0, 0, x, y, man) for x, y in home]
    out += [entry(0, 0, 1040 - x, y, man) for x, y in home]
    out += [entry(0, 0, -600, -600, man)]                  # previewFighter, off the pitch
    out += [entry(7, 4, 520, 300, (-8, -8, 8, 8))] * 7
    out += [entry(4, 3, 520, 300, (-3, -3, 3, 0)), entry(3, 3, 520, 300, (-3, -3, 3, 0))]
    out += [entry(k, 5, 520, 300, (-12, -24, 12, 0)) for k in (8, 9, 10)]
    out += [entry(k, 4, 520, 300, (-8, -16, 8, 0)) for k in (11, 12)]
    return indexed([u16(len(out)) + b''.join(out)])


def anim_set(kind):
    """Frame table read by SpriteSet.readFrameTable, preceded by the ignored u16."""
    out = u16(0, kind)
    parts = kind not in (197, 198)
    if parts:
        w, h = SIZE[M[kind]]
        out += u16(1, 0, 0) + bytes([w, h]) + u16(64)     # one rect covering the image
        out += (bytes([0, 0, 1]) + s16(0, 0, -(w // 2), -h)) * 64
    out += u16(64)                                         # 64 strips of one entry, channel 4
    for s in range(64):
        out += bytes([0, 1, s if parts else 0, 4 << 1])
    return out


def o_bin():
    secs = [strings(), playfield(), scene(),
            u16(6) + b''.join(anim_set(k) for k in (198, 197, 192, 193, 194, 195))]
    ends, total = [], 0
    for s in secs:
        total += len(s)
        ends.append(total)
    return u16(len(secs)) + struct.pack('>4i', *ends) + b''.join(secs)


# ---------------------------------------------------------------- player.gli / goalkeeper.gli
def gli():
    kit = [0xF00, 0x00F, 0xFF0, 0x0A0, 0xFFF, 0x000, 0xF80, 0x808, 0x0FF, 0x800, 0x888, 0x048]
    skin = [0xFCA, 0xDA8, 0xA75, 0x643, 0x321, 0x852, 0xEC6, 0x999, 0xB64, 0x542, 0xDB9]
    pal = b''.join(u16(0xF000 | c) * 32 for c in kit + skin)      # 23 palettes of 32
    rle = bytes([7 << 5 | 12] * 4 + [7 << 5 | 2] * 7 + [7 << 5 | 16] * 5)  # 8x16: head, shirt, shorts
    return (struct.pack('>iBiBB', 0, 5, len(rle), 23, 32) + pal + rle
            + u16(1) + struct.pack('>BBbb', 8, 16, -4, -16) + struct.pack('>i', 0))


# ---------------------------------------------------------------- db.dat
TEAMS = ('ALBANIA ALB ARGENTINA ARG AUSTRALIA AUS AUSTRIA AUT BELGIUM BEL BRAZIL BRA '
         'BULGARIA BUL CAMEROON CMR CANADA CAN CHILE CHI COLOMBIA COL CROATIA CRO '
         'DENMARK DEN ECUADOR ECU EGYPT EGY ENGLAND ENG FRANCE FRA GERMANY GER '
         'GHANA GHA GREECE GRE HUNGARY HUN IRELAND IRL ITALY ITA JAPAN JPN '
         'MEXICO MEX MOROCCO MAR NIGERIA NGA NORWAY NOR PERU PER POLAND POL PORTUGAL POR '
         'ROMANIA ROU SCOTLAND SCO SPAIN ESP SWEDEN SWE TURKEY TUR URUGUAY URU WALES WAL').split()
TEAMS = list(zip(TEAMS[::2], TEAMS[1::2]))
assert len(TEAMS) == 38
SYL = ['BA', 'DO', 'KER', 'LIN', 'MAR', 'NO', 'RO', 'SEN', 'TA', 'VIK', 'ZU', 'GAL',
       'PER', 'HOL', 'MEN', 'DI', 'CO', 'RAS', 'TO', 'BER', 'SI', 'LU', 'VEN', 'KA']


def formation(name, spots):
    """194 bytes: 7-byte name, 11 x (home x,y; defending x,y; attacking x,y; 0,0; position).
    For the side defending the left goal; x is stored at 5/8 of world units (the squad view's
    drawFormation scales it back by 8/5), y in world units. The keeper (code 1) stays home."""
    out = name.encode('ascii')
    for x, y, code in spots:
        attack = x if code == 1 else min(x + 400, 980)
        out += s16(x * 5 // 8, y, x * 5 // 12, y, attack * 5 // 8, y, 0, 0) + bytes([code])
    return out


# Position codes 1..10 name messages[49 + code]: GK RB CB LB RM CM LM RW ST LW.
YS = (100, 233, 366, 500)
BACK = [(20, 300, 1)] + [(150, y, c) for y, c in zip(YS, (4, 3, 3, 2))]
FORMATIONS = [
    ('BALANCE', BACK + [(300, y, c) for y, c in zip(YS, (7, 6, 6, 5))] + [(440, 250, 9), (440, 350, 9)]),
    ('FORWARD', BACK + [(300, y, c) for y, c in zip((150, 300, 450), (7, 6, 5))]
     + [(440, y, c) for y, c in zip((120, 300, 480), (10, 9, 8))]),
]


def db_dat():
    seed = [12345]

    def rnd(n):                                            # small fixed LCG: same output every run
        seed[0] = (seed[0] * 1103515245 + 12345) & 0x7FFFFFFF
        return (seed[0] >> 8) % n
    out = bytes(90 - (t * 37) % 51 for t in range(38))                  # strengths 40..90
    out += bytes((i * 5) % 32 for i in range(32)) + bytes((i * 7 + 3) % 16 for i in range(16))
    out += s16(128, 360, 360) + bytes([0, 0])
    out += s16(*[min(32767, round(math.tan(math.radians(i)) * 256)) if i < 90 else 32767
                 for i in range(128)])
    out += s16(*[round(math.cos(math.radians(i)) * 256) for i in range(360)])
    out += s16(*[round(math.sin(math.radians(i)) * 256) for i in range(360)])
    out += bytes([len(FORMATIONS), 38]) + s16(38 * 11)
    out += b''.join(formation(n, s) for n, s in FORMATIONS)
    pool = b''

    def name(text):
        nonlocal pool
        pool += text.encode('ascii')
        return s16(len(pool) - len(text)) + bytes([len(text)])
    # home kit (a, b, a) with b = a + 1..4 (mod 12): all distinct; the away kit (b, a, b) is
    # then never any team's home kit.
    pairs = [(a, (a + d) % 12) for d in range(1, 5) for a in range(12)]
    squads, players = b'', b''
    for t, (team, label) in enumerate(TEAMS):
        a, b = pairs[t]
        squads += name(team) + label.encode('ascii') + bytes([a, b, a, b, a, b, t % 2]) + s16(1 + 11 * t)
        looks = [rnd(4) << 6 | rnd(5) << 3 for _ in range(3)]   # <= 3 palette pairs per team
        for p in range(11):
            k, surname = rnd(len(SYL)), ''                # 2 or 3 syllables, no syllable twice in a row
            for _ in range(2 + (rnd(4) == 0)):
                surname += SYL[k]
                k = (k + 1 + rnd(len(SYL) - 1)) % len(SYL)
            skills = [5 + rnd(11) for _ in range(4)]
            players += name(surname) + bytes([skills[0] | skills[1] << 4, skills[2] | skills[3] << 4,
                                              looks[p % 3]])
    out += squads + players + pool
    assert len(out) <= 10250, len(out)
    return out


# ---------------------------------------------------------------- sound.bin
def wav(samples=400):
    data = bytes([128]) * samples                          # 8-bit silence
    return (b'RIFF' + struct.pack('<I', 36 + samples) + b'WAVEfmt '
            + struct.pack('<IHHIIHH', 16, 1, 1, 8000, 8000, 1, 8)
            + b'data' + struct.pack('<I', samples) + data)


def tone(note):
    """Smart Messaging ringing tone: 2 commands (programming, sound), basic song with no title,
    one pattern of 4 instructions (scale, tempo, volume, one quarter note), command end."""
    bits = ('00000010' '0100101' '0' '0011101' '001' '0000' '00000001' '000' '00' '0000'
            '00000100' '010' '01' '100' '01110' '101' '0111' '001' + format(note, '04b') + '010' '00')
    bits += '0' * (-len(bits) % 8) + '00000000'
    return bytes(int(bits[i:i + 8], 2) for i in range(0, len(bits), 8))


# ---------------------------------------------------------------- write everything
def main():
    os.makedirs(OUT, exist_ok=True)
    files = {
        'o.bin': o_bin(),
        'gfx.bin': table_le([png(*g) for g in GFX]),
        'player.gli': gli(),
        'goalkeeper.gli': gli(),
        'db.dat': db_dat(),
        'sound.bin': table_le([wav()] * 6 + [tone(1 + i % 7) for i in range(9)]),
        'logo.png': png(176, 80, (0, 0, 49, 255)),
        'splash.png': png(176, 208, (0, 17, 136, 255)),
        'menu_title.png': png(170, 59, CLEAR),
    }
    for name, data in files.items():
        with open(os.path.join(OUT, name), 'wb') as f:
            f.write(data)
        print('%-16s %6d bytes' % (name, len(data)))


if __name__ == '__main__':
    main()
