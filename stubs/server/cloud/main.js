// Stand-in for the backend's cloud code.

// trends: counts request.params.word in TrendingQueries, creating its row.
Parse.Cloud.define('trends', async (request) => {
  const word = String(request.params.word || '').trim();
  if (!word) throw new Parse.Error(Parse.Error.INVALID_QUERY, 'word is required');
  const query = new Parse.Query('TrendingQueries');
  query.equalTo('word', word);
  let row = await query.first({ useMasterKey: true });
  if (!row) {
    row = new Parse.Object('TrendingQueries');
    row.set('word', word);
    row.set('count', 0);
  }
  row.increment('count');
  await row.save(null, { useMasterKey: true });
  return `trend recorded for ${word}: ${row.get('count')}`;
});

// wordRequest: records a word a user searched and did not find.
Parse.Cloud.define('wordRequest', async (request) => {
  const word = String(request.params.word || '').trim();
  if (!word) throw new Parse.Error(Parse.Error.INVALID_QUERY, 'word is required');
  const row = new Parse.Object('WordRequest');
  row.set('word', word);
  await row.save(null, { useMasterKey: true });
  return `request recorded for ${word}`;
});
