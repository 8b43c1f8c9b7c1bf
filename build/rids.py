"""Two jobs of the resource step.
rids.py DIR: adds to each generated R under DIR the id holders that the code reads besides R.id
(ViewIds, id_2, ErrorIds), as copies of R.id.
rids.py --stable-ids SRC: prints, in aapt2's --stable-ids form, the numbers that the first commit's own R
classes (com.almetix.iappoffice, com.dortarix.safeboxlib, com.lorvalix.live) give their resources."""
import os, re, sys

FIXED_R = ('com/almetix/iappoffice/R.java', 'com/dortarix/safeboxlib/R.java', 'com/lorvalix/live/R.java')

if sys.argv[1] == '--stable-ids':
    seen = {}
    for f in FIXED_R:
        p = os.path.join(sys.argv[2], f)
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
    sys.exit(0)

for root, _, files in os.walk(sys.argv[1]):
    if 'R.java' not in files:
        continue
    path = os.path.join(root, 'R.java')
    src = open(path).read()
    m = re.search(r'(?m)^( *)public static final class id \{.*?\n\1\}', src, re.S)
    if not m or 'class ViewIds' in src:
        continue
    extra = ''.join('\n' + m.group(0).replace('class id {', 'class %s {' % n, 1)
                    for n in ('ViewIds', 'id_2', 'ErrorIds'))
    src = src[:m.end()] + extra + src[m.end():]
    open(path, 'w').write(src)
    if root.endswith(os.path.join('com', 'calvivik', 'view')):
        # the app's files also import com.calvivik.view.ViewIds
        body = m.group(0).replace('public static final class id {', 'public final class ViewIds {', 1)
        open(os.path.join(root, 'ViewIds.java'), 'w').write('package com.calvivik.view;\n\n' + body.replace('\n' + m.group(1), '\n') + '\n')
