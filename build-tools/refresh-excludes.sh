#!/bin/bash
# Recomputes the compile set: the files that don't compile yet go to the pom's <excludes>.
set -e
cd "$(dirname "$0")/.."
mvn -q -B generate-sources
echo "$(cat target/classpath.txt):target/classes" > target/compile-cp.txt
python3 ../shared/compile-set.py target/compile-cp.txt src/main/java stubs target/generated-sources/r > target/excluded.txt
python3 - <<'PY'
import re
ex = [re.sub(r'^(src/main/java|stubs)/', '', l.strip()) for l in open('target/excluded.txt') if l.strip()]
body = ''.join(f'            <exclude>{e}</exclude>\n' for e in sorted(ex))
p = open('pom.xml').read()
p = re.sub(r'(<!--EXCLUDES-BEGIN-->\n).*?(\s*<!--EXCLUDES-END-->)', lambda m: m.group(1) + body + m.group(2).lstrip('\n'), p, flags=re.S)
open('pom.xml', 'w').write(p)
print(len(ex), 'files excluded')
PY
