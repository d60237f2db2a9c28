#!/usr/bin/env python3
"""Finds the source files that don't compile yet and writes them into pom.xml's one list of
left-out files (between the LEFT-OUT markers), and likewise for the tests.
Run from the project's root; it asks Maven for the class path once (target/cp.txt).
`tools/left-out.py --check [part-of-path ...]` prints the errors of those files instead;
`--test [part-of-path ...]` runs those tests (JUnit) over what compiles."""
import glob, os, re, subprocess, sys, tempfile

def classpath():
    if not os.path.exists('target/cp.txt') or os.path.getmtime('target/cp.txt') < os.path.getmtime('pom.xml'):
        subprocess.run(['mvn', '-q', '-B', 'dependency:build-classpath', '-Dmdep.outputFile=target/cp.txt',
                        '-Dmdep.includeScope=test'], check=True)
    return open('target/cp.txt').read().strip()

def fixpoint(files, cp, out):
    left, errors = set(), {}
    while True:
        todo = [f for f in files if f not in left]
        with open(out + '/files', 'w') as fl:
            fl.write('\n'.join(todo))
        r = subprocess.run(['javac', '-nowarn', '-Xmaxerrs', '100000', '-encoding', 'UTF-8', '-proc:none',
                            '-d', out, '-cp', cp, '@' + out + '/files'], capture_output=True, text=True)
        bad = set()
        for m in re.finditer(r'^(\S+\.java):\d+: error: .*$', r.stderr, re.M):
            bad.add(m.group(1))
            errors.setdefault(m.group(1), []).append(m.group(0))
        if r.returncode == 0 or not bad:
            return left, errors
        left |= bad

def write(pom, marker, left):
    rel = sorted(re.sub(r'^(src/(main|test)/java|stubs/[^/]+/src)/', '', f) for f in left)
    body = ''.join('          <exclude>%s</exclude>\n' % f for f in rel).rstrip('\n')
    return re.sub(r'(<!-- %s -->\n).*?(\s*<!-- /%s -->)' % (marker, marker),
                  lambda m: m.group(1) + body + m.group(2), pom, flags=re.S)

cp = classpath()
main_dir, test_dir = tempfile.mkdtemp(), tempfile.mkdtemp()
roots = ['src/main/java'] + sorted(glob.glob('stubs/*/src'))
files = sorted(f for r in roots for f in glob.glob(r + '/**/*.java', recursive=True))
left, errors = fixpoint(files, cp, main_dir)
tests = sorted(glob.glob('src/test/java/**/*.java', recursive=True))
tleft, terrors = fixpoint(tests, cp + ':' + main_dir, test_dir) if tests else (set(), {})
if '--test' in sys.argv:
    res = [d for d in ['src/main/resources', 'src/test/resources'] if os.path.isdir(d)]
    names = [f.split('src/test/java/')[1][:-5].replace('/', '.') for f in tests if f not in tleft
             and any(a in f for a in sys.argv[2:] or [''])]
    names = [n for n in names if os.path.basename(n.replace('.', '/')).endswith('Test')]
    r = subprocess.run(['java', '-cp', ':'.join([test_dir, main_dir] + res + ['target/classes', cp]), 'org.junit.runner.JUnitCore'] + names)
    sys.exit(r.returncode)
if '--check' in sys.argv:
    errors.update(terrors)
    for f in sorted(errors):
        if not sys.argv[2:] or any(a in f for a in sys.argv[2:]):
            print('\n'.join(errors[f][:30]))
    print('%d of %d main files and %d of %d tests left out' % (len(left), len(files), len(tleft), len(tests)))
    sys.exit(0)
pom = write(write(open('pom.xml').read(), 'LEFT-OUT', left), 'LEFT-OUT-TESTS', tleft)
open('pom.xml', 'w').write(pom)
print('%d of %d main files and %d of %d tests left out' % (len(left), len(files), len(tleft), len(tests)))
