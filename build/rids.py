"""Adds to each generated R the id holders that the code reads besides R.id: ViewIds, id_2, ErrorIds."""
import os, re, sys

for root, _, files in os.walk(sys.argv[1]):
    if 'R.java' not in files:
        continue
    path = os.path.join(root, 'R.java')
    src = open(path).read()
    m = re.search(r'(    public static final class id \{.*?\n    \})', src, re.S)
    if not m or 'class ViewIds' in src:
        continue
    extra = ''.join('\n' + m.group(1).replace('class id {', 'class %s {' % n, 1)
                    for n in ('ViewIds', 'id_2', 'ErrorIds'))
    src = src[:m.end()] + extra + src[m.end():]
    open(path, 'w').write(src)
