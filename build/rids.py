"""rids.py SRC: prints, in aapt2's --stable-ids form, the numbers that the first commit's own R
classes (com.almetix.iappoffice, com.dortarix.safeboxlib, com.lorvalix.live) give their resources."""
import os, re, sys

FIXED_R = ('com/almetix/iappoffice/R.java', 'com/dortarix/safeboxlib/R.java', 'com/lorvalix/live/R.java')

seen = {}
for f in FIXED_R:
    p = os.path.join(sys.argv[1], f)
    if not os.path.exists(p):
        continue
    cur = None
    for line in open(p, encoding='utf-8'):
        m = re.search(r'static final class (\w+)', line)
        if m:
            cur = m.group(1)
            continue
        m = re.search(r'int (\w+) = (0x[0-9a-fA-F]+|\d+);', line)
        if m and cur and cur != 'styleable':
            seen['com.calvivik.view:%s/%s' % (cur, m.group(1))] = int(m.group(2), 0)
for k, v in sorted(seen.items(), key=lambda kv: kv[1]):
    print('%s = 0x%08x' % (k, v))
