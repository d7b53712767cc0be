#!/usr/bin/env python3
"""Takes first-commit files out of a module's compiler excludes (they join the build).
usage: unexclude.py <module> <path prefix under src/main/java>...   (--list prints what stays out)"""
import re, sys
mod, prefixes = sys.argv[1], sys.argv[2:]
p = mod + '/pom.xml'
s = open(p).read()
if prefixes == ['--list']:
    print('\n'.join(re.findall(r'<exclude>([^*<]+)</exclude>', s)))
    sys.exit()
def keep(m):
    return '' if any(m.group(1).startswith(x) for x in prefixes) else m.group(0)
s = re.sub(r'            <exclude>([^<]+\.java)</exclude>\n', keep, s)
open(p, 'w').write(s)
