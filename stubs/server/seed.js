// Seeds the stand-in backend over REST with the master key: the same data on every start.
const base = process.env.SERVER_URL || 'http://127.0.0.1:1337/parse';
const headers = {
  'X-Parse-Application-Id': process.env.APP_ID || 'dalneVanDictionary',
  'X-Parse-Master-Key': process.env.MASTER_KEY || 'dalneVanMasterKey',
};

async function call(method, path, body, extraHeaders = {}, raw = false) {
  const res = await fetch(base + path, {
    method,
    headers: { ...headers, ...(raw ? {} : { 'Content-Type': 'application/json' }), ...extraHeaders },
    body: body === undefined ? undefined : raw ? body : JSON.stringify(body),
  });
  const text = await res.text();
  if (!res.ok) throw new Error(`${method} ${path} -> ${res.status} ${text}`);
  return text ? JSON.parse(text) : {};
}

const rows = {
  WordOfTheDay: [{
    word: 'happy',
    wordMeaning: 'ખુશ',
    html: '<p><b>happy</b> - ખુશ, આનંદી</p>',
    imageUrl: 'http://127.0.0.1:1337/parse/files/happy.png',
  }],
  WordBook: [
    { word: 'apple', synonyms: { noun: 'pome' }, examples: { 1: 'She ate an apple.' } },
    { word: 'book', synonyms: { noun: 'volume, tome', verb: 'reserve' }, examples: { 1: 'I read a book.', 2: 'Book a table.' } },
  ],
  TrendingQueries: [
    { word: 'apple', count: 9 }, { word: 'water', count: 7 }, { word: 'book', count: 5 }, { word: 'hello', count: 3 },
  ],
  Dictionary: [
    { name: 'apple', meaning: 'સફરજન', pronunciation: 'ap-uhl', type: 'noun' },
    { name: 'water', meaning: 'પાણી, જળ', pronunciation: 'waw-ter', type: 'noun' },
    { name: 'river', meaning: 'નદી', pronunciation: 'riv-er', type: 'noun' },
  ],
  Word: [
    { name: 'moon', meaning: 'ચંદ્ર' },
    { name: 'sun', meaning: 'સૂર્ય, સૂરજ' },
  ],
  SyncMap: [{ value: 'Word' }, { value: 'Dictionary' }],
};

(async () => {
  for (const cls of [...Object.keys(rows), 'WordRequest']) {
    await call('DELETE', `/purge/${cls}`).catch(() => {});
  }
  for (const [cls, list] of Object.entries(rows)) {
    for (const row of list) await call('POST', `/classes/${cls}`, row);
  }
  // the master key lets the .html upload through
  const html = '<html><body><h1>About</h1><p>An English to Gujarati dictionary.</p></body></html>';
  const file = await call('POST', '/files/about.html', html, { 'Content-Type': 'text/html' }, true);
  await call('PUT', '/config', {
    params: {
      translate: true,
      admobDetails: false,
      admobGlobal: true,
      avocarrot_ads: false,
      adMobTestDevices: ['TESTDEVICE1', 'TESTDEVICE2'],
      fbTestDevices: ['FBDEVICE1'],
      aboutHTML: { __type: 'File', name: file.name, url: file.url },
    },
  });
  console.log('seeded');
})().catch((e) => { console.error(e); process.exit(1); });
