#!/bin/bash
# Recomputes the compile set: the files that don't compile yet go to the pom's <excludes>.
set -e
cd "$(dirname "$0")/.."
rm -rf target/classes target/generated-sources/r; rm -f target/aar/*/.unpacked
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
# tests whose code is left out don't compile either: they go to <testExcludes>
mvn -q -B compile
rm -rf target/test-check && mkdir -p target/test-check
: > target/test-excluded.txt
for t in $(find src/test/java -name '*.java'); do
  javac -nowarn -proc:none -encoding UTF-8 -d target/test-check -cp "target/classes:$(cat target/compile-cp.txt)" \
    -sourcepath src/test/java "$t" >/dev/null 2>&1 || echo "${t#src/test/java/}" >> target/test-excluded.txt
done
python3 - <<'PY'
import re
ex = [l.strip() for l in open('target/test-excluded.txt') if l.strip()]
body = ''.join(f'            <testExclude>{e}</testExclude>\n' for e in sorted(ex))
p = open('pom.xml').read()
p = re.sub(r'(<!--TEST-EXCLUDES-BEGIN-->\n).*?(\s*<!--TEST-EXCLUDES-END-->)', lambda m: m.group(1) + body + m.group(2).lstrip('\n'), p, flags=re.S)
open('pom.xml', 'w').write(p)
print(len(ex), 'tests excluded')
PY
