#!/usr/bin/env python3
# The PKI toolkit (cn.com.talvevo.ida.util.pki) carries its ASN.1 layer and encoders as a renamed copy of
# Bouncy Castle 1.46 (org.bouncycastle.asn1 -> ...pki.asn1, org.bouncycastle.util.encoders -> ...pki.encoders).
# Maven unpacks bcprov-jdk16 1.46's sources to target/bc146-src (maven-dependency-plugin, generate-sources);
# this step renames their packages into target/generated-sources/pki-asn1 and adds the toolkit's own object
# identifiers, kept in build/pki-asn1/<path>.add (inserted before the type's closing brace).
# A class that the toolkit has as source of its own under src/main/java is not generated.
import os, re, sys

SRC = 'target/bc146-src'
OUT = 'target/generated-sources/pki-asn1'
ADD = 'build/pki-asn1'
OWN = 'src/main/java/cn/com/talvevo/ida/util/pki'
PKG = 'cn.com.talvevo.ida.util.pki'
RENAME = [('org.bouncycastle.asn1', PKG + '.asn1'), ('org.bouncycastle.util.encoders', PKG + '.encoders')]

def target_rel(rel):
    for old, new in RENAME:
        o = old.replace('.', '/') + '/'
        if rel.startswith(o):
            return new.replace('.', '/')[len(PKG.replace('.', '/')) + 1:] + '/' + rel[len(o):]
    return None

n = 0
for root, dirs, files in os.walk(SRC):
    for f in files:
        if not f.endswith('.java'):
            continue
        path = os.path.join(root, f)
        rel = os.path.relpath(path, SRC)
        t = target_rel(rel)
        if t is None:
            continue
        if os.path.exists(os.path.join(OWN, t)):
            stale = os.path.join(OUT, PKG.replace('.', '/'), t)
            if os.path.exists(stale):
                os.remove(stale)
            continue
        with open(path, encoding='latin-1') as fh:
            text = fh.read()
        for old, new in RENAME:
            text = re.sub(re.escape(old) + r'\b', new, text)
        add = os.path.join(ADD, t[:-5] + '.add')
        if os.path.exists(add):
            with open(add, encoding='utf-8') as fh:
                extra = fh.read()
            i = text.rstrip().rfind('}')
            text = text[:i] + extra + text[i:]
        dst = os.path.join(OUT, PKG.replace('.', '/'), t)
        os.makedirs(os.path.dirname(dst), exist_ok=True)
        old_text = None
        if os.path.exists(dst):
            with open(dst, encoding='utf-8') as fh:
                old_text = fh.read()
        if old_text != text:
            with open(dst, 'w', encoding='utf-8') as fh:
                fh.write(text)
        n += 1
print('pki-asn1: %d classes' % n)
