#!/usr/bin/env python3
"""Assembles the studio's Equinox install: writes <dir>/configuration/config.ini listing the Eclipse 4.26
bundles of Debian's packages, the run-time bundles that eclipse-platform/target/runtime holds, the jars of
/usr/share/java that those bundles require, and the project's built bundles (every module of the root pom
whose jar, or whose target/bundle folder, has a Bundle-SymbolicName). It also lays out <dir>/repository, the studio's
local Maven repository (bin/studio points M2_REPO at it), with the tooling client that the runtime bundle names and the
stand-ins of the Maven plugins that the studio's builds run, and <dir>/maven/conf/settings.xml, the global settings of the
studio's embedded Maven (bin/studio makes <dir>/maven its Maven home).
Usage: assemble.py <install dir>"""
import glob
import os
import re
import shutil
import sys
import zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
PLUGINS = '/usr/lib/eclipse/plugins'
# Packages that the JDK (through the system bundle) or the framework provide.
JDK = ('java.', 'javax.xml', 'javax.net', 'javax.crypto', 'javax.security', 'javax.naming', 'javax.management',
       'javax.swing', 'javax.imageio', 'javax.sql', 'javax.script', 'javax.tools', 'javax.lang.model',
       'javax.accessibility', 'javax.annotation.processing', 'org.osgi.', 'org.w3c.dom', 'org.xml.sax',
       'org.ietf.jgss', 'org.eclipse.osgi')
# Bundles that start with the platform, and their start levels.
STARTS = {'org.eclipse.equinox.common': '2:start', 'org.apache.felix.scr': '2:start',
          'org.eclipse.equinox.event': '2:start', 'org.eclipse.core.runtime': 'start',
          'org.eclipse.equinox.console': 'start', 'org.apache.felix.gogo.runtime': 'start',
          'org.apache.felix.gogo.shell': 'start', 'org.apache.felix.gogo.command': 'start'}


def manifest(path):
    try:
        if os.path.isdir(path):
            with open(os.path.join(path, 'META-INF', 'MANIFEST.MF'), 'rb') as f:
                text = f.read().decode('utf-8', 'replace')
        else:
            with zipfile.ZipFile(path) as z:
                text = z.read('META-INF/MANIFEST.MF').decode('utf-8', 'replace')
    except (KeyError, OSError, zipfile.BadZipFile):
        return None
    headers = {}
    for line in re.sub(r'\r?\n ', '', text).splitlines():
        if ':' in line:
            key, value = line.split(':', 1)
            headers[key.strip()] = value.strip()
    return headers if 'Bundle-SymbolicName' in headers else None


def clauses(value):
    """Names of the header's clauses with whether each is optional."""
    parts, cur, quoted = [], '', False
    for c in value or '':
        if c == '"':
            quoted = not quoted
        if c == ',' and not quoted:
            parts.append(cur)
            cur = ''
        else:
            cur += c
    parts.append(cur)
    return [(p.split(';')[0].strip(), 'resolution:=optional' in p.replace(' ', '')) for p in parts if p.strip()]


def name(headers):
    return headers['Bundle-SymbolicName'].split(';')[0].strip()


def exports(headers):
    return {n for n, _ in clauses(headers.get('Export-Package'))}


def project_bundles():
    pom = open(os.path.join(ROOT, 'pom.xml')).read()
    for module in re.findall(r'<module>([^<]+)</module>', pom):
        for jar in glob.glob(os.path.join(ROOT, module, 'target', '*.jar')) + [os.path.join(ROOT, module, 'target', 'bundle')]:
            if manifest(jar):
                yield jar


def tooling_client_repository(install):
    """The tooling client (064's jar) as org.mule.tooling:mule-runtime-tooling-client, which the bootstrap resolves,
    with a pom naming every jar that the runtime bundle's build laid out beside it (what 064 runs on), at 064's version:
    the one the runtime bundle's toolingclient contribution names."""
    built = os.path.join(ROOT, 'stubs', 'studio-runtime-bundle', 'target', 'repository')
    if not os.path.isdir(built):
        return
    repository = os.path.join(install, 'repository')
    shutil.copytree(built, repository, dirs_exist_ok=True)
    client, dependencies = None, []
    for jar in sorted(glob.glob(os.path.join(built, '**', '*.jar'), recursive=True)):
        folders = os.path.relpath(jar, built).split(os.sep)
        group, artifact, version = '.'.join(folders[:-3]), folders[-3], folders[-2]
        if (group, artifact) == ('org.mule.tooling', '064_mule'):
            client = (jar, version)
            continue
        classifier = folders[-1][len(artifact + '-' + version):-len('.jar')].lstrip('-')
        dependencies.append('<dependency><groupId>%s</groupId><artifactId>%s</artifactId><version>%s</version>%s</dependency>'
                            % (group, artifact, version, '<classifier>%s</classifier>' % classifier if classifier else ''))
    folder = os.path.join(repository, 'org', 'mule', 'tooling', 'mule-runtime-tooling-client', client[1])
    os.makedirs(folder, exist_ok=True)
    shutil.copy(client[0], os.path.join(folder, 'mule-runtime-tooling-client-%s.jar' % client[1]))
    with open(os.path.join(folder, 'mule-runtime-tooling-client-%s.pom' % client[1]), 'w') as out:
        out.write('<project><modelVersion>4.0.0</modelVersion><groupId>org.mule.tooling</groupId>'
                  '<artifactId>mule-runtime-tooling-client</artifactId><version>%s</version>\n<dependencies>\n%s\n'
                  '</dependencies></project>\n' % (client[1], '\n'.join(dependencies)))


def maven_plugins(install):
    """The stand-in Maven plugins (stubs/*-maven-plugin) in the studio's repository as installed there, each with a pom
    of its own (they run on Maven's API alone) and the metadata that resolves its goal prefix and version; and the
    global settings of the studio's embedded Maven: this repository is its local one, the plugins' groups are its plugin
    groups, and what else it needs (the standard lifecycle's plugins) it copies from the build's local repository,
    without the network."""
    repository = os.path.join(install, 'repository')
    groups = {}
    for jar in sorted(glob.glob(os.path.join(ROOT, 'stubs', '*-maven-plugin', 'target', '*.jar'))):
        with zipfile.ZipFile(jar) as z:
            descriptor = z.read('META-INF/maven/plugin.xml').decode('utf-8')
        group, artifact, version, prefix = (re.search('<%s>([^<]+)</%s>' % (t, t), descriptor).group(1)
                                            for t in ('groupId', 'artifactId', 'version', 'goalPrefix'))
        folder = os.path.join(repository, *group.split('.'), artifact)
        os.makedirs(os.path.join(folder, version), exist_ok=True)
        shutil.copy(jar, os.path.join(folder, version, '%s-%s.jar' % (artifact, version)))
        coordinates = '<groupId>%s</groupId><artifactId>%s</artifactId>' % (group, artifact)
        with open(os.path.join(folder, version, '%s-%s.pom' % (artifact, version)), 'w') as out:
            out.write('<project><modelVersion>4.0.0</modelVersion>%s<version>%s</version><packaging>maven-plugin</packaging>'
                      '</project>\n' % (coordinates, version))
        with open(os.path.join(folder, 'maven-metadata-local.xml'), 'w') as out:
            out.write('<metadata>%s<versioning><latest>%s</latest><release>%s</release><versions><version>%s</version>'
                      '</versions></versioning></metadata>\n' % (coordinates, version, version, version))
        groups.setdefault(group, []).append('<plugin><name>%s</name><prefix>%s</prefix><artifactId>%s</artifactId></plugin>'
                                            % (artifact, prefix, artifact))
    for group, plugins in groups.items():
        with open(os.path.join(repository, *group.split('.'), 'maven-metadata-local.xml'), 'w') as out:
            out.write('<metadata><plugins>%s</plugins></metadata>\n' % ''.join(plugins))
    conf = os.path.join(install, 'maven', 'conf')
    os.makedirs(conf, exist_ok=True)
    build_repository = os.path.join(os.path.expanduser('~'), '.m2', 'repository')
    # central is that repository too, without the checksums that a local repository does not keep
    central = ('<%s><id>central</id><url>file://%s</url><releases><checksumPolicy>ignore</checksumPolicy></releases>'
               '<snapshots><enabled>false</enabled></snapshots></%s>')
    with open(os.path.join(conf, 'settings.xml'), 'w') as out:
        out.write('<settings><localRepository>%s</localRepository>\n<pluginGroups>%s</pluginGroups>\n'
                  '<mirrors><mirror><id>build-repository</id><mirrorOf>*,!central</mirrorOf><url>file://%s</url></mirror></mirrors>\n'
                  '<profiles><profile><id>studio</id><repositories>%s</repositories><pluginRepositories>%s</pluginRepositories>'
                  '</profile></profiles><activeProfiles><activeProfile>studio</activeProfile></activeProfiles></settings>\n'
                  % (repository, ''.join('<pluginGroup>%s</pluginGroup>' % g for g in groups), build_repository,
                     central % ('repository', build_repository, 'repository'),
                     central % ('pluginRepository', build_repository, 'pluginRepository')))


def main(install):
    chosen = {}
    # The project's bundles start with the platform; lazy ones start on their first use, as Equinox does
    # with every lazy bundle it installs; a fragment is never started, it joins its host.
    ours = {name(h) for h in map(manifest, project_bundles())
            if 'lazy' not in h.get('Bundle-ActivationPolicy', '') and 'Fragment-Host' not in h}
    for jar in glob.glob(PLUGINS + '/*.jar') \
            + glob.glob(os.path.join(ROOT, 'eclipse-platform', 'target', 'runtime', '*.jar')) + list(project_bundles()):
        headers = manifest(jar)
        if headers and name(headers) not in ('org.eclipse.osgi', 'org.eclipse.equinox.launcher'):
            chosen[jar] = headers
    pool, seen = {}, set()
    for jar in sorted(glob.glob('/usr/share/java/*.jar')):
        real = os.path.realpath(jar)
        headers = None if real in seen else manifest(jar)
        seen.add(real)
        if headers:
            pool[jar] = headers
    # Adds what the chosen bundles require and nothing of the platform provides, until nothing is missing.
    changed = True
    while changed:
        changed = False
        names = {name(h) for h in chosen.values()}
        packages = set().union(*(exports(h) for h in chosen.values()))
        for headers in list(chosen.values()):
            for bundle, optional in clauses(headers.get('Require-Bundle')):
                if not optional and bundle not in names:
                    found = [j for j, h in pool.items() if name(h) == bundle]
                    if found:
                        chosen[found[0]] = pool.pop(found[0])
                        names.add(bundle)
                        changed = True
            for package, optional in clauses(headers.get('Import-Package')):
                if not optional and package not in packages and not package.startswith(JDK):
                    found = [j for j, h in pool.items() if package in exports(h)]
                    if found:
                        packages |= exports(pool[found[0]])
                        chosen[found[0]] = pool.pop(found[0])
                        changed = True
    entries = []
    for jar, headers in sorted(chosen.items()):
        start = 'start' if name(headers) in ours else STARTS.get(name(headers))
        entries.append('reference:file:' + os.path.realpath(jar) + ('@' + start if start else ''))
    configuration = os.path.join(install, 'configuration')
    os.makedirs(configuration, exist_ok=True)
    # the extension registry's cache names bundles by their ids, which change when the bundle list does
    shutil.rmtree(os.path.join(configuration, 'org.eclipse.core.runtime'), ignore_errors=True)
    with open(os.path.join(configuration, 'config.ini'), 'w') as out:
        out.write('osgi.bundles=' + ',\\\n  '.join(entries) + '\n')
        out.write('osgi.bundles.defaultStartLevel=4\n')
        out.write('eclipse.product=org.mule.tooling.images.product\n')
        out.write('eclipse.application=org.mule.tooling.application\n')
        out.write('osgi.instance.area.default=' + os.path.join(install, 'workspace') + '\n')
    tooling_client_repository(install)
    maven_plugins(install)
    print(os.path.join(configuration, 'config.ini'))


if __name__ == '__main__':
    main(os.path.abspath(sys.argv[1]))
